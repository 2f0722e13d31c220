/*
 * Shows study-room announcements as cards in a RecyclerView, one card per DTO, with its content,
 * author line, creation time, a latest tag and an unread dot. onCreateViewHolder inflates the
 * card, checks its child views in a fixed order and only then binds them. onBindViewHolder fills
 * those views from getItem and wires a card click to the callback given at construction. List
 * updates go through ListAdapter with the companion's diff callback.
 */
package app.zalvebex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landevia.todo.databinding.ItemStudyRoomAnnouncementBinding
import java.time.ZoneId
import java.time.format.DateTimeFormatter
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementViewHolder {
        // Inflated with attachToRoot false, so RecyclerView adds the view to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_study_room_announcement, parent, false)
        // Look up each child view; the first one that is missing is reported
        var missingId = R.id.tv_author
        val tvAuthor = view.findViewById<View>(R.id.tv_author) as TextView?
        if (tvAuthor != null) {
            missingId = R.id.tv_content
            val tvContent = view.findViewById<View>(R.id.tv_content) as TextView?
            if (tvContent != null) {
                missingId = R.id.tv_latest_tag
                val tvLatestTag = view.findViewById<View>(R.id.tv_latest_tag) as TextView?
                if (tvLatestTag != null) {
                    missingId = R.id.tv_time
                    val tvTime = view.findViewById<View>(R.id.tv_time) as TextView?
                    if (tvTime != null) {
                        missingId = R.id.view_unread_dot
                        val viewUnreadDot = view.findViewById<View>(R.id.view_unread_dot)
                        if (viewUnreadDot != null) {
                            // Reached only when all five child views exist; the root must be a
                            // MaterialCardView or the cast throws ClassCastException.
                            val b = ItemStudyRoomAnnouncementBinding.bind(view as MaterialCardView)
                            return AnnouncementViewHolder(b, onItemClick)
                        }
                    }
                }
            }
        }
        // missingId holds the ID of the last lookup tried, which is the one that returned null;
        // e.g. if tv_time is absent, the message names tv_time.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: AnnouncementViewHolder, position: Int) {
        val b = holder.b
        val item = getItem(position)

        b.tvContent.text = item.content
        b.tvAuthor.text = b.root.context.getString(R.string.study_room_announcement_author, item.authorNickname)
        // createdAt is read as epoch milliseconds in the device's time zone, e.g. 0 in a UTC+8
        // zone shows as 1970-01-01 08:00.
        b.tvTime.text = Instant.ofEpochMilli(item.createdAt)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA))

        // isVisible false sets GONE, so a hidden tag or dot takes no space in the card.
        b.tvLatestTag.isVisible = item.latest
        b.viewUnreadDot.isVisible = !item.read

        // The listener is set again on every bind, so a recycled card reports the item it shows
        // now, not the one it held before.
        b.root.setOnClickListener { holder.onItemClick(item) }
    }

    companion object {
        private val DIFF_CALLBACK = MultiTypeDiffCallback<StudyRoomAnnouncementDto>(14)
    }
}
