package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 待删除实体
 */
@Entity(tableName = "pending_deletions")
data class PendingDeletionEntity(
    @PrimaryKey
    val clientId: Long,
    val entityType: String,
    val serverId: Long?
)
