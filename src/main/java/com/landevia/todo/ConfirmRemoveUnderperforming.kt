/*
 * Previews how many members would be removed today for underperforming, then either shows a toast
 * that none qualify or asks for confirmation before calling removeUnderperforming.
 */
package com.landevia.todo

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.todo.dao.PermissionUtils

internal suspend fun StudyRoomDetailFragment.confirmRemoveUnderperforming() {
    runCatching {
        repository().previewUnderperformingToday(roomId())
    }.onSuccess { preview ->
        if (!isAdded) return@onSuccess
        // A count of zero or below only shows a toast, so no dialog offers to remove nobody.
        if (preview.count <= 0) {
            Toast.makeText(requireContext(), R.string.study_room_remove_underperforming_none, Toast.LENGTH_SHORT).show()
        } else {
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.study_room_remove_underperforming_confirm, preview.count))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    lifecycleScope.launch {
                        // The button callback is not suspending, so the removal runs in a new
                        // coroutine on the fragment's lifecycleScope.
                        removeUnderperforming()
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }.onFailure {
        PermissionUtils.showError(this, it)
    }
}
