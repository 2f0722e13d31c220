/*
 * Handles StudyRoomHubFragment clicks by id: 0 goes back, 1 forwards the tap to the view with id
 * btn_create, and other ids navigate to the join screen with a popUpTo option aimed at the hub.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import navigation.NavOptionsFactory

class StudyRoomHubClickListener(val f: StudyRoomHubFragment, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                f.findNavController().popBackStack()
            }
            1 -> {
                // Nothing happens if the fragment has no view or that view holds no btn_create.
                f.view?.findViewById<View>(R.id.btn_create)?.performClick()
            }
            else -> {
                f.findNavController().navigate(
                    R.id.nav_study_room_join, null,
                    NavOptionsFactory.popUpTo(R.id.nav_study_room_hub, false)
                )
            }
        }
    }
}
