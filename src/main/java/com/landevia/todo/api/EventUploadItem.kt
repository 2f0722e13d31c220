/*
 * Event record where id and type are required, the entity fields, payload and createdAt may be
 * null, and entityServerId defaults to null.
 */
package com.landevia.todo.api

data class EventUploadItem(
    val id: String,           // 事件ID
    val type: String,
    val entityType: String?,
    val entityId: String?,
    val entityServerId: String? = null, // 实体服务器ID
    val payload: String?,
    val createdAt: Long?
)
