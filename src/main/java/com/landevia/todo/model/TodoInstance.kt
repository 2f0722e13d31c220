package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

// 待辦事項實例（實際執行）
@Parcelize
data class TodoInstance(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val seriesId: Long = 0,         // 所屬系列ID
    val date: Long = 0,             // 執行日期
    val isCompleted: Boolean = false,   // 是否完成
    val createdAt: Long = System.currentTimeMillis(),        // 產生時間

    // 快照字段：系列狀態的快照
    val snapshotTitle: String? = null,      // 標題快照
    val snapshotImportant: Boolean? = null, // 重要性快照
    val snapshotUrgent: Boolean? = null,    // 緊急性快照

    // 同步相關字段
    val syncStatus: Int = 1,        // 同步狀態
    val updatedAt: Long = System.currentTimeMillis(),        // 更新時間
    val serverId: String? = null,      // 伺服器端ID
    val syncClientId: Long? = null     // 客戶端ID
) : Parcelable
