/*
 * Renders a mixed list of HabitRow values. Header rows use view type 0 and HeaderHolder. Every
 * other row uses type 1 and HabitViewHolder. Header rows show their title. Habit rows show the
 * name, a stats line, the icon and the button tint from the habit entity. The diff treats headers
 * as the same item when titles match and habits when ids match, then compares contents by
 * equality. The check-in and options callbacks reach HabitViewHolder through the adapter it
 * receives.
 */
package app.zalvebex

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.R
import com.landevia.todo.databinding.ItemHabitBinding
import com.landevia.todo.databinding.ItemHabitHeaderBinding
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.IconParkIcons

/** The habit list: headers and habit cards; the button checks in, a long press opens the options. */
class HabitAdapter(
    val onCheckIn: (HabitEntity) -> Unit,
    val onOptions: (HabitEntity) -> Unit
) : ListAdapter<HabitRow, RecyclerView.ViewHolder>(DIFF) {

    class HeaderHolder(val binding: ItemHabitHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Any row that is not a Header gets type 1 and is cast to HabitViewHolder when bound.
     */
    override fun getItemViewType(position: Int) = if (getItem(position) is Header) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) return HeaderHolder(ItemHabitHeaderBinding.inflate(inflater, parent, false))
        return HabitViewHolder(this, ItemHabitBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = getItem(position)) {
            is Header -> (holder as HeaderHolder).binding.tvHeader.text = row.title
            is Habit -> {
                val b = (holder as HabitViewHolder).binding
                val h = row.habit
                b.tvHabitName.text = h.name
                // "amount" habits show progress as current/target, followed by the unit (empty
                // when null) and the streak. For example, 3 of 8 with no unit starts "3/8 ·".
                // Other types show the streak and the total check-in count.
                b.tvHabitStats.text = if (h.habitType == "amount") "${h.currentValue}/${h.targetValue}${h.unit ?: ""} · 连续${h.currentStreak}天"
                    else "连续${h.currentStreak}天 · 共${h.totalCheckIns}次"
                // Any exception from the icon lookup falls back to the check icon.
                b.ivHabitIcon.setImageResource(try { IconParkIcons.getIconResId(h.iconId) } catch (e: Exception) { R.drawable.ic_iconpark_check })
                // A colorHex that fails to parse leaves the tint as it was. Because holders are
                // recycled, that row keeps the tint of the habit bound to it before.
                try { b.button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(h.colorHex)) } catch (_: Exception) {}
            }
        }
    }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<HabitRow>() {
            override fun areItemsTheSame(oldItem: HabitRow, newItem: HabitRow) = when {
                // Headers are identified by title alone, so two headers with the same title count
                // as the same item.
                oldItem is Header && newItem is Header -> oldItem.title == newItem.title
                oldItem is Habit && newItem is Habit -> oldItem.habit.id == newItem.habit.id
                else -> false
            }
            override fun areContentsTheSame(oldItem: HabitRow, newItem: HabitRow) = oldItem == newItem
        }
    }
}
