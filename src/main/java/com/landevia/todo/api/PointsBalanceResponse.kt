/*
 * Balance endpoint payload holding a single non-null total point count.
 */
package com.landevia.todo.api

data class PointsBalanceResponse(val totalPoints: Int)
