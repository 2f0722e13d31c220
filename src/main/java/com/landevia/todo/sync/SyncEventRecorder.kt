/*
 * Passes a sync event to EventEmitter.emitSync unchanged, giving callers one entry point for
 * events the next sync uploads.
 */
package com.landevia.todo.sync

import com.landevia.todo.database.AppDatabase

/** Stores a local event for the next sync's upload (category is the event's entity type). */
object SyncEventRecorder {
    suspend fun record(db: AppDatabase, eventType: String, category: String, entityClientId: String, payloadJson: String) =
        EventEmitter.emitSync(db, eventType, category, entityClientId, payloadJson)
}
