/*
 * Routes clicks from many lists through one View.OnClickListener, picking a branch by type and
 * casting owner and extra to the objects that branch expects. A caller must pair each type with
 * matching owner and extra objects; a mismatch throws ClassCastException only when the view is
 * tapped. Most branches pass along objects captured when the listener was made, while branches 1
 * and 4 look up the row position at tap time.
 */
package app.zalvebex

import android.view.View
import android.widget.TextView
import app.dialog.TodoFragment2
import app.launcher.AppInfo
import androidx.recyclerview.widget.RecyclerView
import model.ChecklistItem
import com.landevia.todo.api.StudyRoomAnnouncementDto
import com.landevia.todo.model.AppUsageStatsEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.theme.ThemeAccentPalette

@Suppress("UNCHECKED_CAST")
class ClickHandler(
    val type: Int,
    val owner: Any,
    val extra: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val appInfo = owner as AppInfo
                val holder = extra as AppViewHolder
                holder.onAppClick(appInfo)
            }
            1 -> {
                val holder = owner as RecyclerView.ViewHolder
                val adapter = extra as CardAdapter
                // The position is read on each tap so it matches the row after moves; NO_POSITION,
                // as for a row being removed, makes the tap do nothing.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemClick(position)
                }
            }
            2 -> {
                val onItemClick = owner as (AppUsageStatsEntity) -> Unit
                val stats = extra as AppUsageStatsEntity
                onItemClick(stats)
            }
            // Branches 3 and 6 run the same code: both pass the pair's first element to the
            // adapter's onItemClick.
            3 -> {
                val adapter = owner as PairAdapter
                val item = extra as Pair<*, *>
                adapter.onItemClick(item.first)
            }
            4 -> {
                val adapter = owner as HabitAdapter
                val holder = extra as HabitViewHolder
                // The row may be a non-habit entry such as a header; only Habit triggers the
                // callback.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // The index comes from bindingAdapterPosition, so it refers to currentList as this
                // adapter sees it.
                val row = adapter.currentList[position]
                if (row is Habit) {
                    adapter.onCheckIn(row.habit)
                }
            }
            5 -> {
                val adapter = owner as TemplateAdapter
                val item = extra as TemplateItem
                adapter.onTemplateSelected(item.habit)
            }
            6 -> {
                val adapter = owner as PairAdapter
                val item = extra as Pair<*, *>
                adapter.onItemClick(item.first)
            }
            7 -> {
                val onItemClick = owner as (ChecklistItem) -> Unit
                val item = extra as ChecklistItem
                onItemClick(item)
            }
            8 -> {
                val holder = owner as AnnouncementViewHolder
                val item = extra as StudyRoomAnnouncementDto
                holder.onItemClick(item)
            }
            9 -> {
                val adapter = owner as SectionAdapter
                val item = extra as HabitEntity
                adapter.onHabitClick(item)
            }
            10 -> {
                val btn = owner as TextView
                val fragment = extra as TodoFragment2
                // The activated state is flipped before the button is restyled, so it shows the new
                // state.
                btn.isActivated = !btn.isActivated
                fragment.styleDayButton(btn)
            }
            else -> {
                // Any type other than 0 to 10 lands here, so an unknown type is treated as a
                // palette tap.
                val onTap = owner as (ThemeAccentPalette) -> Unit
                val palette = extra as ThemeAccentPalette
                onTap(palette)
            }
        }
    }
}
