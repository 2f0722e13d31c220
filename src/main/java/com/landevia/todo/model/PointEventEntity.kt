/*
 * Stores point changes in a Room table, each linked by sourceId to a UserCardEntity id; deleting
 * that card deletes its events through the cascading foreign key, and sourceId and date are
 * indexed.
 */
package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * 积分变动事件实体
 */
@Parcelize
@Entity(
    tableName = "point_events",
    foreignKeys = [
        ForeignKey(
            entity = UserCardEntity::class,
            parentColumns = ["id"],
            childColumns = ["sourceId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("sourceId"), Index("date")]
)
/**
 * date and createdAt are separate fields, so the day a change counts for can differ from when the
 * row was written.
 */
data class PointEventEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val eventType: String,
    val points: Int = 0,
    val date: Long, // 积分变动发生的业务日期
    val createdAt: Long = System.currentTimeMillis(), // 记录创建时间
    val sourceId: Int // 关联的卡片ID
) : Parcelable
