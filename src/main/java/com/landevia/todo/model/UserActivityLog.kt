package com.landevia.todo.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 用戶活動日誌實體類
 * 用於記錄用戶在應用中的操作
 */
@Entity(
    tableName = "user_activity_logs",
    indices = [
        Index(value = ["user_id"]),
        Index(value = ["client_timestamp"]),
        Index(value = ["object_id", "object_type"]),
        Index(value = ["category"])
    ]
)
/**
 * userId, actionType, category and clientTimestamp must always be given, while the object,
 * description and details fields may be null. serverTimestamp starts as null and syncStatus starts
 * at 0, both in Kotlin and as the column default.
 */
data class UserActivityLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    @ColumnInfo(name = "user_id")
    val userId: Long,
    
    @ColumnInfo(name = "action_type")
    val actionType: String,  // 操作類型
    
    @ColumnInfo(name = "category")
    val category: String,    // 日誌分類
    
    @ColumnInfo(name = "object_id")
    val objectId: Long?,     // 操作對象ID
    
    @ColumnInfo(name = "object_type")
    val objectType: String?, // 操作對象類型
    
    @ColumnInfo(name = "description")
    val description: String?,  // 操作描述
    
    @ColumnInfo(name = "details")
    val details: String?,    // 詳細信息
    
    @ColumnInfo(name = "client_timestamp")
    val clientTimestamp: Long,  // 客戶端時間戳
    
    @ColumnInfo(name = "server_timestamp")
    val serverTimestamp: Long? = null,  // 服務器時間戳
    
    @ColumnInfo(name = "sync_status", defaultValue = "0")
    val syncStatus: Int = 0,  // 同步狀態
    
    @ColumnInfo(name = "device_info", defaultValue = "NULL")
    val deviceInfo: String? = null
)
