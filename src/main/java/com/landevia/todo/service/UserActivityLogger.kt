/*
 * Records habit and to-do events as activity log rows in the app database. A single shared
 * instance comes from getInstance. The two public methods each pass a fixed action type to a
 * private builder. The builder switches to the IO dispatcher, reads the current user id from
 * shared preferences, picks a description template, serializes any details to JSON, stamps the
 * client time, and hands the row to saveActivity.
 */
package com.landevia.todo.service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.UserActivityLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserActivityLogger private constructor(
    private val context: Context,
    private val database: AppDatabase
) {
    private val gson = Gson()
    
    companion object {
        // Volatile makes a write from one thread visible to others. The second null check inside
        // synchronized stops two racing threads from each building an instance. Once INSTANCE is
        // set, later calls ignore the context and database passed to them.
        @Volatile
        private var INSTANCE: UserActivityLogger? = null
        
        fun getInstance(context: Context, database: AppDatabase): UserActivityLogger {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserActivityLogger(context, database).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * Any exception from the DAO is logged and swallowed, so a failed insert never reaches the
     * caller and the event is simply lost.
     */
    private suspend fun saveActivity(log: UserActivityLog) {
        try {
            database.userActivityLogDao().saveUserActivityLog(log)
        } catch (e: Exception) {
            Log.e("UserActivityLogger", "Failed to log activity", e)
        }
    }

    private suspend fun logHabitActivity(
        actionType: String,
        habitId: Int,
        habitName: String,
        details: Map<String, Any?>?
    ) {
        withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
            // Returns 0 when no user id has been stored, and the row is then saved with userId 0.
            val userId = prefs.getLong("current_user_id", 0L)

            // An action type missing from this list still gets a log row, using the generic
            // fallback text followed by the habit name.
            val content = when (actionType) {
                "HABIT_UPDATE" -> "修改了习惯：$habitName"
                "HABIT_CHECK_IN" -> "打卡习惯：$habitName"
                "HABIT_UNCHECK" -> "取消打卡习惯：$habitName"
                "HABIT_CREATE" -> "创建了习惯：$habitName"
                "HABIT_DELETE" -> "删除了习惯：$habitName"
                else -> "操作习惯：$habitName"
            }

            // Null details stay null; otherwise the map is stored as a JSON string, e.g.
            // mapOf("streak" to 3) becomes {"streak":3}.
            val log = UserActivityLog(
                userId = userId,
                actionType = actionType,
                objectType = "habit",
                objectId = habitId.toLong(),
                category = "habit",
                description = content,
                details = details?.let { gson.toJson(it) },
                clientTimestamp = System.currentTimeMillis()
            )
            saveActivity(log)
        }
    }

    private suspend fun logTodoActivity(
        actionType: String,
        todoId: Int,
        todoTitle: String,
        details: Map<String, Any?>?
    ) {
        withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
            val userId = prefs.getLong("current_user_id", 0L)

            val content = when (actionType) {
                "TODO_COMPLETE" -> "完成了任务：$todoTitle"
                "TODO_CREATE" -> "创建了任务：$todoTitle"
                "TODO_DELETE" -> "删除了任务：$todoTitle"
                "TODO_UPDATE" -> "修改了任务：$todoTitle"
                "TODO_UNCOMPLETE" -> "取消完成任务：$todoTitle"
                else -> "操作任务：$todoTitle"
            }

            val log = UserActivityLog(
                userId = userId,
                actionType = actionType,
                objectType = "todo",
                objectId = todoId.toLong(),
                category = "todo",
                description = content,
                details = details?.let { gson.toJson(it) },
                clientTimestamp = System.currentTimeMillis()
            )
            saveActivity(log)
        }
    }
    
    suspend fun logHabitCheckIn(habitId: Int, habitName: String, details: Map<String, Any?>?) {
        logHabitActivity("HABIT_CHECK_IN", habitId, habitName, details)
    }
    
    suspend fun logTodoComplete(todoId: Int, todoTitle: String, details: Map<String, Any?>?) {
        logTodoActivity("TODO_COMPLETE", todoId, todoTitle, details)
    }
}
