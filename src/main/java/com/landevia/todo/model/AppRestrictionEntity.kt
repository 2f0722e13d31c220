package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * App 限制实体
 * 用于存储白名单和黑名单中的 App
 */
@Parcelize
@Entity(tableName = "app_restrictions")
data class AppRestrictionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    
    // App包名
    val packageName: String,
    
    // App名称
    val appName: String,
    
    // App图标（可选）
    val appIcon: String? = null,
    
    // 列表类型
    val listType: Int,
    
    // 分类标识
    val category: String = "default",
    
    // 是否为系统应用
    val isSystemApp: Boolean = false,
    
    // 每日时长限制（分钟）
    val dailyLimitMinutes: Int = 0,
    
    // 创建时间
    val createdAt: Long = System.currentTimeMillis()
) : Parcelable
