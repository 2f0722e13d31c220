package state

import app.todo.dao.TaskSummary

/** A period's task summary and, per day, (completed, total). */
data class TaskDetail(val summary: TaskSummary, val stats: Map<String, Pair<Int, Int>>)
