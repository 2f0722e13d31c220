/*
 * Stores one challenge check-in as a Room row tied to its registration, and deleting that
 * registration cascades to these rows. Ids are supplied by the caller rather than generated, and a
 * row is either a normal check-in or a remake that can record its points cost.
 */
package com.landevia.todo.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 签到记录本地实体
 * 存储用户的每日签到记录和补签记录
 */
@Entity(
    tableName = "challenge_checkins",
    indices = [
        Index(value = ["registration_id"]),
        Index(value = ["user_id"]),
        Index(value = ["season_id"]),
        Index(value = ["checkin_date"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = ChallengeRegistrationEntity::class,
            parentColumns = ["id"],
            childColumns = ["registration_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * syncedAt defaults to the local time when the object is built, unlike serverTime and checkinTime,
 * which the caller must pass.
 */
data class ChallengeCheckinEntity(
    @PrimaryKey
    val id: Long,
    
    @ColumnInfo(name = "registration_id")
    val registrationId: Long,
    
    @ColumnInfo(name = "user_id")
    val userId: Long,
    
    @ColumnInfo(name = "season_id")
    val seasonId: Long,
    
    @ColumnInfo(name = "checkin_date")
    val checkinDate: Long,             // 签到日期
    
    @ColumnInfo(name = "points_earned")
    val pointsEarned: Int,             // 获得积分
    
    @ColumnInfo(name = "checkin_type")
    val checkinType: String,           // 签到类型：NORMAL/REMAKE
    
    @ColumnInfo(name = "checkin_time")
    val checkinTime: Long,             // 签到时间
    
    @ColumnInfo(name = "server_time")
    val serverTime: Long,              // 服务器时间
    
    @ColumnInfo(name = "remake_points_cost")
    val remakePointsCost: Int? = null, // 补签消耗积分
    
    @ColumnInfo(name = "device_info")
    val deviceInfo: String? = null,    // 设备信息
    
    @ColumnInfo(name = "synced_at")
    val syncedAt: Long = System.currentTimeMillis()
) {
    companion object {
        const val TYPE_NORMAL = "NORMAL"
        const val TYPE_REMAKE = "REMAKE"
    }
    
    /**
     * Only an exact, case-sensitive match with TYPE_REMAKE counts, so any other checkinType string
     * reads as a normal check-in.
     */
    fun isRemake(): Boolean = checkinType == TYPE_REMAKE
}
