package com.landevia.todo.studyroom

import android.content.Context
import com.landevia.todo.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.scheduleUpload(context: Context) {
    // Any failure is swallowed, and the sync is only scheduled after persisting succeeds.
    runCatching {
        StudyRoomFocusUploadCoordinator.computeAndPersistForSync(context)
        SyncManager.scheduleDebouncedSync()
    }
}
