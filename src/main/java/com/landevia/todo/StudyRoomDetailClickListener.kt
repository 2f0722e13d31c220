/*
 * Handles the study room detail buttons by id: 0 navigates home through NavigationHelper, 1 copies
 * the join code, 2 starts removal of underperforming members, and any other id opens the
 * announcement. Removal is gated by owner role, by a daily minimum being set and by the local
 * hour, and only then asks the fragment to confirm.
 */
package com.landevia.todo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import navigation.NavigationHelper

class StudyRoomDetailClickListener(val f: StudyRoomDetailFragment, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                NavigationHelper.navigateTo(f.findNavController(), R.id.nav_home)
            }
            1 -> {
                // The code comes from the loaded room when there is one, otherwise from the text
                // on screen; a blank result copies nothing.
                val code = f.room?.joinCode ?: f.binding.tvJoinCode.text?.toString().orEmpty()
                if (code.isNotBlank()) {
                    val cb = f.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cb.setPrimaryClip(ClipData.newPlainText("join_code", code))
                    Toast.makeText(f.requireContext(), R.string.study_room_join_code_copied, Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val r = f.room
                // A non-owner, or a room not yet loaded, gets no response.
                if (r != null && r.myRole == "OWNER") {
                    if (r.dailyMinMinutes == null) {
                        Toast.makeText(f.requireContext(), R.string.study_room_remove_underperforming_no_daily, Toast.LENGTH_SHORT).show()
                    } else if (java.time.ZonedDateTime.now(java.time.ZoneId.systemDefault()).hour < 22) {
                        AlertDialog.Builder(f.requireContext())
                            .setTitle(R.string.study_room_remove_underperforming)
                            .setMessage(R.string.study_room_remove_underperforming_before_22)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    } else {
                        f.lifecycleScope.launch { f.confirmRemoveUnderperforming() }
                    }
                }
            }
            else -> {
                f.openAnnouncement()
            }
        }
    }
}
