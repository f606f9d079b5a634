package qualevik.egyption.openworld.fragments

import androidx.fragment.app.FragmentManager

/**
 * The talent tabs of HomeActivity: every talent, the talents of the SIM's country, the talents of
 * followed people.
 */
class AdapterTalentFragment(fm: FragmentManager) : AdapterFragments(
    fm, listOf("World" to ::TalentWorldFragment, "Country" to ::TalentCountryFragment, "Following" to ::TalentFollowingFragment)
)
