package app.todo.dao

/** 每日时长聚合结果 */
data class DailyMinutes(
    val day: String,
    val totalMinutes: Int
)
