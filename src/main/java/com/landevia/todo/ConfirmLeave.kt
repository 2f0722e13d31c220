/*
 * Leaves the study room through the repository, then navigates up on success or shows the error on
 * failure.
 */
package com.landevia.todo

import app.todo.dao.PermissionUtils
import androidx.navigation.fragment.findNavController

// ══════════════════════════════════════════════════════
//  脱退
// ══════════════════════════════════════════════════════

internal suspend fun StudyRoomDetailFragment.confirmLeave() {
    // isAdded guards navigation because the fragment may detach while leave() is suspended.
    runCatching { repository().leave() }
        .onSuccess { if (isAdded) findNavController().navigateUp() }
        .onFailure { PermissionUtils.showError(this, it) }
}
