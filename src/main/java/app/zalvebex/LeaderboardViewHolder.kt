/*
 * Row holder for StudyRoomLeaderboardAdapter; the item view is the root of b, cast to
 * LinearLayout.
 */
package app.zalvebex

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemStudyRoomRankBinding

class LeaderboardViewHolder(
    val parent: StudyRoomLeaderboardAdapter,
    val b: ItemStudyRoomRankBinding
) : RecyclerView.ViewHolder(b.root as LinearLayout)
