package com.landevia.todo.model

/**
 * 习惯打卡记录实体类
 */
data class HabitCheckInRecordEntity(
    val id: Int = 0,
    
    val habitId: Int,
    
    val checkInDate: Long,
    
    val checkInValue: Int = 1,
    
    val createdAt: Long = System.currentTimeMillis(),

    val serverId: String? = null,

    val syncClientId: Long? = null,

    val habitNameSnapshot: String? = null
)
