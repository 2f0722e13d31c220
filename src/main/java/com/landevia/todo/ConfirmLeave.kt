package com.landevia.todo

import nav.navigateUp
import app.todo.dao.PermissionUtils
import ui.findNavController

// ══════════════════════════════════════════════════════
//  脱退
// ══════════════════════════════════════════════════════

private suspend fun StudyRoomDetailFragment.confirmLeave() {
    // Leaving only navigates back while the fragment is still attached; a failure keeps the user
    // on this screen and shows the error.
    runCatching { repository().leave() }
        .onSuccess { if (isAdded) findNavController().navigateUp() }
        .onFailure { PermissionUtils.showError(this, it) }
}
