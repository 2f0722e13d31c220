package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

// 待辦事項系列（基本模板）
@Parcelize
data class TodoSeries(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String = "",          // 待辦事項標題
    val important: Boolean = false,     // 是否重要
    val urgent: Boolean = false,        // 是否緊急
    val repeatDays: String = "",     // 重複日期
    val repeatStartDate: Long = 0,  // 重複開始日期
    val repeatEndDate: Long = 0,    // 重複結束日期
    val createdAt: Long = System.currentTimeMillis(),        // 創建時間
    val lastModified: Long = System.currentTimeMillis(),     // 最後修改時間

    // 同步相關字段
    val syncStatus: Int = 1,        // 同步狀態
    val updatedAt: Long = System.currentTimeMillis(),        // 更新時間
    val serverId: String? = null,      // 伺服器端ID
    val syncClientId: Long? = null,    // 客戶端ID
    val deletedAt: Long? = null // 刪除時間
) : Parcelable
