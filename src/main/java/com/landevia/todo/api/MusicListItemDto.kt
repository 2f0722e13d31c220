/*
 * One item of the getList result; every field, even musicKey, is nullable.
 */
package com.landevia.todo.api

data class MusicListItemDto(
    val id: Long?,
    val musicKey: String?,
    val displayName: String?,
    val isMemberOnly: Boolean?,
    val downloadUrl: String?
)
