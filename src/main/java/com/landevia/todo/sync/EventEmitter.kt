/*
 * Stores sync events as rows in the local event table. Each row gets a fresh UUID, the current
 * time in milliseconds and a trailing 0. The caller can also ask SyncManager to start a sync after
 * the insert.
 */
package com.landevia.todo.sync

import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LocalEventEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID

object EventEmitter {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Calls emitSync with triggerRemoteSync left at false and no server id, so it only stores the
     * event.
     */
    suspend fun emit(db: AppDatabase, eventType: String, entityType: String, entityId: String, dataJson: String) {
        emitSync(db, eventType, entityType, entityId, dataJson)
    }
    suspend fun emitSync(db: AppDatabase, eventType: String, entityType: String, entityId: String, dataJson: String, triggerRemoteSync: Boolean = false, entityServerId: String? = null) {
        db.localEventDao().insert(createEntity(eventType, entityType, entityId, entityServerId, dataJson))
        // The row is stored in every case; SyncManager is called only after the insert has
        // returned, and only when asked.
        if (!triggerRemoteSync) return
        SyncManager.triggerSync()
    }

    fun createEntity(type: String, entityType: String, entityId: String?, entityServerId: String?, dataJson: String?): LocalEventEntity {
        return LocalEventEntity(
            UUID.randomUUID().toString(),
            type,
            entityType,
            entityId,
            entityServerId,
            dataJson,
            System.currentTimeMillis(),
            0
        )
    }
}
