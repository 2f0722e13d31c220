package app.todo.dao

import app.database.SupportStatement
import app.db.SingleInsertAdapter
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.TodoEntity

/** DELETE / UPDATE adapter for [TodoEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class TodoDeleteOrUpdateAdapter(
    database: AppDatabase,
    val mode: Int,
) : SingleInsertAdapter<TodoEntity>(database) {
    /**
     * Mode 0 deletes; any other mode updates, and OR ABORT undoes the statement on a constraint
     * failure.
     */
    override fun createQuery(): String = when (mode) {
        0 -> "DELETE FROM `todos` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `todos` SET `id` = ?,`title` = ?,`priority` = ?,`important` = ?,`urgent` = ?,`date` = ?,`repeatDays` = ?,`repeatStartDate` = ?,`repeatEndDate` = ?,`repeatGroupId` = ?,`parentId` = ?,`isCompleted` = ?,`createdAt` = ?,`lastModified` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: TodoEntity) {
        when (mode) {
            0 -> statement.bindLong(1, entity.todoId.toLong())
            else -> {
                statement.bindLong(1, entity.todoId.toLong())
                statement.bindText(2, entity.title)
                statement.bindLong(3, entity.priority.toLong())
                // important, urgent and isCompleted are stored as 1 or 0.
                statement.bindLong(4, if (entity.important) 1L else 0L)
                statement.bindLong(5, if (entity.urgent) 1L else 0L)
                statement.bindLong(6, entity.date.toLong())
                statement.bindText(7, entity.repeatDays)
                statement.bindLong(8, entity.repeatStartDate.toLong())
                statement.bindLong(9, entity.repeatEndDate.toLong())
                statement.bindLong(10, entity.repeatGroupId.toLong())
                // parentId may be null, so it is bound as SQL NULL then; otherwise it is widened
                // with toLong.
                val parentId = entity.parentId
                if (parentId == null) statement.bindNull(11) else statement.bindLong(11, parentId.toLong())
                statement.bindLong(12, if (entity.isCompleted) 1L else 0L)
                statement.bindLong(13, entity.createdAt)
                statement.bindLong(14, entity.lastModified)
                statement.bindLong(15, entity.todoId.toLong())
            }
        }
    }
}
