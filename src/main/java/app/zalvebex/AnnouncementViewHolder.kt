package app.zalvebex

import com.landevia.todo.databinding.ItemStudyRoomAnnouncementBinding
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.api.StudyRoomAnnouncementDto

/**
 * Holds the announcement row's view bundle and the click callback; the item view is the card at the
 * bundle's root.
 */
class AnnouncementViewHolder(
    val b: ItemStudyRoomAnnouncementBinding,
    val onItemClick: (StudyRoomAnnouncementDto) -> Unit
) : RecyclerView.ViewHolder(b.root)
