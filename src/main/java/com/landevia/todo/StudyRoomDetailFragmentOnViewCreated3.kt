package com.landevia.todo

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import navigation.NavigationHelper

// Back press on the room detail returns to the home destination.
private class StudyRoomDetailFragmentOnViewCreated3(
    private val fragment: StudyRoomDetailFragment
) : (OnBackPressedCallback) -> Unit {
    /**
     * The callback stays enabled, so the back press never falls through to the default pop and
     * always lands on the home destination.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        val nav = fragment.findNavController()
        NavigationHelper.navigate(nav, R.id.nav_home)
    }
}
