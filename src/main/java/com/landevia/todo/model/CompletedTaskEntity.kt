package com.landevia.todo.model

/**
 * Every field defaults to zero, so a no-argument instance is allowed.
 */
data class CompletedTaskEntity(
    val id: Int = 0,
    val todoId: Int = 0,
    val completedDate: Long = 0,
    val syncStatus: Int = 0,
    val lastModified: Long = 0
)
