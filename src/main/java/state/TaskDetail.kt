package state

import app.todo.dao.TaskSummary

/**
 * The heatmap map is untyped, so readers must cast its keys and values.
 */
data class TaskDetail(val summary: TaskSummary, val heatmapData: Map<*, *>)
