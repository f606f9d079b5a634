package qualevik.egyption.openworld.fragments

import androidx.fragment.app.FragmentManager

/**
 * The tabs of ProfileActivity: the viewed user's posts and talents.
 */
class AdapterFragmentsProfile(fm: FragmentManager) : AdapterFragments(
    fm, listOf("Posts" to ::PostProfile, "Videos" to ::TalentProfile)
)
