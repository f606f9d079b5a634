package qualevik.egyption.openworld.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The post tabs of HomeActivity (every post, the posts of the SIM's country, the posts of followed
 * people); the other pagers pass their own titled tabs.
 */
open class AdapterFragments(
    fm: FragmentManager,
    private val tabs: List<Pair<String, () -> Fragment>> = listOf(
        "World" to ::PostsFriendsFragment,
        "Country" to ::PostsLanguageFragment,
        "Following" to ::PostsTrendFragment
    )
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = tabs[position].second()

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].first
}
