package app.zalvebex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.w_2
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import app.ui.MultiTypeDiffCallback
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.api.StudyRoomAnnouncementDto
import java.time.Instant
import java.util.Locale

class StudyRoomAnnouncementAdapter(
    private val onItemClick: (StudyRoomAnnouncementDto) -> Unit
) : ListAdapter<StudyRoomAnnouncementDto, AnnouncementViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflates the announcement row with attachToRoot false so RecyclerView can attach it, then
     * checks every child.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_study_room_announcement, parent, false)
        // Look up each child view; the first one that is missing is reported
        var missingId = R.id.tv_author
        val tvAuthor = com.bumptech.glide.c_2.t(view, R.id.tv_author) as TextView?
        if (tvAuthor != null) {
            missingId = R.id.tv_content
            val tvContent = com.bumptech.glide.c_2.t(view, R.id.tv_content) as TextView?
            if (tvContent != null) {
                missingId = R.id.tv_latest_tag
                val tvLatestTag = com.bumptech.glide.c_2.t(view, R.id.tv_latest_tag) as TextView?
                if (tvLatestTag != null) {
                    missingId = R.id.tv_time
                    val tvTime = com.bumptech.glide.c_2.t(view, R.id.tv_time) as TextView?
                    if (tvTime != null) {
                        missingId = R.id.view_unread_dot
                        val viewUnreadDot = com.bumptech.glide.c_2.t(view, R.id.view_unread_dot)
                        if (viewUnreadDot != null) {
                            // Built only after all five children are non-null; the root must be a
                            // MaterialCardView or the cast throws.
                            val b = w_2(
                                view as MaterialCardView,
                                tvAuthor, tvContent, tvLatestTag, tvTime, viewUnreadDot, 11
                            )
                            return AnnouncementViewHolder(b, onItemClick)
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name makes the missing ID
        // readable in the crash message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Every visible field is rewritten on each bind because holders are recycled and may show an
     * earlier item's state.
     */
    override fun onBindViewHolder(holder: AnnouncementViewHolder, position: Int) {
        val b = holder.b
        // Binds the item at this position; the click listener captures it, so each rebind replaces
        // the earlier one.
        val item = getItem(position)

        (b.d as TextView).text = item.content
        (b.c as TextView).text = (b.b as MaterialCardView).context.getString(R.string.study_room_announcement_author, item.authorNickname)
        (b.f as TextView).text = Instant.ofEpochMilli(item.createdAt)
            .atZone(kotlin.io.path.b_2.q())
            .format(kotlin.io.path.b_2.t(Locale.CHINA))

        (b.e as TextView).isVisible = item.latest
        (b.g as View).isVisible = !item.read

        (b.b as MaterialCardView).setOnClickListener { holder.onItemClick(item) }
    }

    companion object {
        /**
         * Supplies ListAdapter's item diffing for announcements.
         */
        private val DIFF_CALLBACK = MultiTypeDiffCallback<StudyRoomAnnouncementDto>(14)
    }
}
