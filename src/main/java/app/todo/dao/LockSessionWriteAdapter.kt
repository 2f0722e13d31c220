/*
 * Builds either a delete by id or a full-row update for lock_sessions, chosen by kind, and binds
 * one LockSessionEntity into it. d() casts the value and hands it to bindEntity, which branches on
 * kind again to fill either one placeholder or eighteen. Kind 0 deletes; any other value updates
 * every column of the row whose id matches the entity's sessionId.
 */
package app.todo.dao

import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LockSessionEntity
import app.db.e_2
import app.database.h_2

/**
 * Write adapter for lock_sessions.
 * kind 0: delete by id, otherwise: update.
 */
class LockSessionWriteAdapter(
    database: AppDatabase,
    val kind: Int,
) : e_2(database) {
    override fun b(): String = when (kind) {
        // This statement has one placeholder, which bindEntity fills with sessionId.
        0 -> "DELETE FROM `lock_sessions` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `lock_sessions` SET `id` = ?,`mode` = ?,`focusPresetId` = ?,`focusPresetName` = ?,`startTime` = ?,`endTime` = ?,`plannedDurationMinutes` = ?,`actualDurationMinutes` = ?,`isCompleted` = ?,`isUnlocked` = ?,`unlockCardId` = ?,`totalPausedMinutes` = ?,`currentLoop` = ?,`totalLoops` = ?,`isResting` = ?,`restStartTime` = ?,`createdAt` = ? WHERE `id` = ?"
    }

    /**
     * Both branches do the same cast and call; the real split by kind happens inside bindEntity.
     */
    override fun d(statement: h_2, value: Any) {
        when (this.kind) {
            0 -> bindEntity(statement, (value as LockSessionEntity))
            else -> bindEntity(statement, (value as LockSessionEntity))
        }
    }

    fun bindEntity(statement: h_2, entity: LockSessionEntity) {
        when (this.kind) {
            0 -> statement.K(1, entity.sessionId.toLong())
            else -> {
                // sessionId is bound twice. Position 1 writes the id column back to the same
                // value, and position 18 is the WHERE id that picks the row to update. With a
                // different value at 1, the row's id would change.
                statement.K(1, entity.sessionId.toLong())
                statement.K(2, entity.mode)
                entity.focusPresetId?.let { statement.K(3, it.toLong()) } ?: run { statement.x(3) }
                entity.focusPresetName?.let { statement.p(4, it) } ?: run { statement.x(4) }
                statement.K(5, entity.startTime)
                entity.endTime?.let { statement.K(6, it) } ?: run { statement.x(6) }
                statement.K(7, entity.plannedDurationMinutes.toLong())
                statement.K(8, entity.actualDurationMinutes.toLong())
                // Booleans are stored as 1L for true and 0L for false; isUnlocked and isResting
                // below follow the same rule.
                statement.K(9, if (entity.isCompleted) 1L else 0L)
                statement.K(10, if (entity.isUnlocked) 1L else 0L)
                entity.unlockCardId?.let { statement.K(11, it.toLong()) } ?: run { statement.x(11) }
                statement.K(12, entity.totalPausedMinutes.toLong())
                statement.K(13, entity.currentLoop.toLong())
                statement.K(14, entity.totalLoops.toLong())
                statement.K(15, if (entity.isResting) 1L else 0L)
                entity.restStartTime?.let { statement.K(16, it) } ?: run { statement.x(16) }
                statement.K(17, entity.createdAt)
                statement.K(18, entity.sessionId.toLong())
            }
        }
    }
}
