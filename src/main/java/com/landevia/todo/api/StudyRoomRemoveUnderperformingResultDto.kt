/*
 * Wraps the single removedCount value returned for the remove-underperforming study room result.
 */
package com.landevia.todo.api

data class StudyRoomRemoveUnderperformingResultDto(val removedCount: Int)
