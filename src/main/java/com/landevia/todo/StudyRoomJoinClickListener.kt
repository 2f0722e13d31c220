/*
 * Handles StudyRoomJoinFragment clicks by id: 0 goes back, 1 looks up the room, and any other id
 * joins using the fragment's current code.
 */
package com.landevia.todo

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch

class StudyRoomJoinClickListener(val f: StudyRoomJoinFragment, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                f.findNavController().popBackStack()
            }
            1 -> {
                f.lookupRoom()
            }
            else -> {
                // Joining needs a code and no join already running; when the lookup says a
                // password is required, a blank input stops it with a toast, while a null lookup
                // skips that check.
                val c = f.code ?: return
                if (f.isJoining) return
                val lk = f.lookup
                if (lk != null && lk.passwordRequired) {
                    val pw = f.binding.passwordInput.text?.toString().orEmpty()
                    if (pw.isBlank()) {
                        Toast.makeText(f.requireContext(), R.string.study_room_join_password_empty, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                f.lifecycleScope.launch { f.joinRoom(c) }
            }
        }
    }
}
