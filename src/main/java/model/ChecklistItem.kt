package model

/** A lock background-music track: free or member-only, with its download URL and cached path. */
data class ChecklistItem(
    val id: String,
    val musicKey: String,
    val displayName: String,
    val isMemberOnly: Boolean,
    val localPath: String?,
    val downloadUrl: String?,
    val isLocalAvailable: Boolean,
    val rawResId: Int? = null
)
