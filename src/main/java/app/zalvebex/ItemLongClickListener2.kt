/*
 * Routes a long press to the owning adapter's callback, chosen by type: 1 for restriction apps, 0
 * for habit rows, anything else for leaderboard entries. Each branch casts listAdapter and target
 * to that branch's types, so the pair passed in must match the type.
 */
package app.zalvebex

import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import com.landevia.todo.model.AppRestrictionEntity

class ItemLongClickListener2(
    val listAdapter: ListAdapter<*, *>,
    val target: Any,
    val type: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return when(type) {
            1 -> {
                val adapter = listAdapter as RestrictionAppAdapter
                val item = target as AppRestrictionEntity
                val type = RestrictionViewHolder.DEFAULT_TYPE
                adapter.onAppLongClick?.invoke(item)
                true
            }

            0 -> {
                val adapter = listAdapter as HabitAdapter
                val item = target as HabitViewHolder
                val position = item.bindingAdapterPosition
                // The holder may be detached or awaiting layout; returning false leaves the press
                // unconsumed.
                if (position == RecyclerView.NO_POSITION) return false
                val row = adapter.currentList[position]
                // Header rows still consume the press but trigger nothing.
                if (row is Habit) {
                    adapter.onOptions(row.habit)
                }
                true
            }
            else -> {
                val adapter = listAdapter as StudyRoomLeaderboardAdapter
                val item = target as StudyRoomLeaderboardEntryDto
                adapter.onItemClick?.invoke(item)
                true
            }
        }
    }

}
