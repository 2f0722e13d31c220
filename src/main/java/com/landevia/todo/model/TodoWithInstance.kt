package com.landevia.todo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 系列與實例合併的模型
@Parcelize
data class TodoWithInstance(
    val series: TodoSeries,
    val instanceId: Long,
    val instanceDate: Long,
    val isCompleted: Boolean,
    val instanceCreatedAt: Long,
    val snapshotTitle: String? = null,
    val snapshotImportant: Boolean? = null,
    val snapshotUrgent: Boolean? = null
) : Parcelable {
    // 獲取象限位置
    val quadrant: Int
        get() = when {
            (snapshotImportant ?: series.important) && (snapshotUrgent ?: series.urgent) -> 1 // 重要且緊急
            (snapshotImportant ?: series.important) && !(snapshotUrgent ?: series.urgent) -> 2 // 重要但不緊急
            // The first two branches catch every important case, so this one means importance is
            // false. For example, snapshotImportant false overrides series.important true, and
            // with urgency true the result is 3.
            !(snapshotImportant ?: series.important) && (snapshotUrgent ?: series.urgent) -> 3 // 不重要但緊急
            else -> 4 // 不重要且不緊急
        }
    
    // 獲取顯示用的標題（優先使用快照）
    val title: String
        get() = snapshotTitle ?: series.title
}
