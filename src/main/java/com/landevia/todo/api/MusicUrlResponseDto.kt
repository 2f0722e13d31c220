/*
 * Holds a music key and its download URL; either may be null.
 */
package com.landevia.todo.api

data class MusicUrlResponseDto(
    val musicKey: String?,
    val downloadUrl: String?
)
