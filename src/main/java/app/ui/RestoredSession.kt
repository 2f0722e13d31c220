/*
 * Immutable snapshot of a focus session's timing, rest state, loop count and preset, carried as
 * one value.
 */
package app.ui

import com.landevia.todo.model.FocusPresetEntity

data class RestoredSession(
    val remainingMs: Long,
    val plannedSegmentMs: Long,
    val isResting: Boolean,
    val preset: FocusPresetEntity,
    val sessionStartMs: Long,
    val segmentStartMs: Long,
    val currentLoop: Int,
    val totalRestMs: Long,
)
