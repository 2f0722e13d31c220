/*
 * Describes a row of the Room table local_events, keyed by a caller-supplied string id, with
 * indexes for lookups per entity and ordering by createdAt.
 */
package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "local_events",
    indices = [
        Index(value = ["entityType", "entityId"]),
        Index(value = ["createdAt"])
    ]
)
data class LocalEventEntity(
    @PrimaryKey val id: String,
    val type: String,
    val entityType: String,
    val entityId: String?,
    val entityServerId: String?,
    val payload: String?,
    val createdAt: Long,
    val syncStatus: Int
)
