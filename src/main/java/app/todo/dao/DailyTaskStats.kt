package app.todo.dao

/**
 * 某天的任务统计
 */
data class DailyTaskStats(
    val day: String,           // 日期字符串
    val total: Int,            // 当天总任务数
    val completed: Int         // 当天完成任务数
)
