/*
 * Holds a points total and its update time; id defaults to 1.
 */
package com.landevia.todo.model

data class UserPointsEntity(val id: Int = 1, val totalPoints: Int = 0, val updatedAt: Long = System.currentTimeMillis())
