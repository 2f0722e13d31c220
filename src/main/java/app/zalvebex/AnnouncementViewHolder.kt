package app.zalvebex

import com.landevia.todo.databinding.ItemStudyRoomAnnouncementBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.api.StudyRoomAnnouncementDto

/**
 * Holds the announcement row's view bundle and the click callback; the item view is the card the
 * bundle exposes as b.
 */
class AnnouncementViewHolder(
    val b: ItemStudyRoomAnnouncementBinding,
    val onItemClick: (StudyRoomAnnouncementDto) -> Unit
) : RecyclerView.ViewHolder(b.root)
