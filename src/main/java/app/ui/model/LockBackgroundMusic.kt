/*
 * An immutable description of a music track; withDownloadUrl returns a copy that differs only in
 * downloadUrl.
 */
package app.ui.model

data class LockBackgroundMusic(
    val id: String,
    val musicKey: String,
    val displayName: String,
    val isMemberOnly: Boolean,
    val localResId: Int?,
    val downloadUrl: String?,
    val isDownloaded: Boolean
) {
    fun withDownloadUrl(url: String?) = copy(downloadUrl = url)
}
