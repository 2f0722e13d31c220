package app.zalvebex

import androidx.appcompat.widget.w_2
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.api.StudyRoomAnnouncementDto

/**
 * Holds the announcement row's view bundle and the click callback; the item view is the card the
 * bundle exposes as b.
 */
class AnnouncementViewHolder(
    val b: w_2,
    val onItemClick: (StudyRoomAnnouncementDto) -> Unit
) : RecyclerView.ViewHolder(b.b as MaterialCardView)
