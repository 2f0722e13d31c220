package app.zalvebex

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.wrapper.FocusDistributionLegendRow
import com.landevia.todo.databinding.ItemDayTodoBinding
import com.landevia.todo.databinding.ItemFocusDistributionLegendBinding
import app.ui.MultiTypeDiffCallback
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.R
import com.landevia.todo.model.TodoWithInstance
import java.util.Locale

class TodoDistributionAdapter(
    val type: Int
) : ListAdapter<Any, RecyclerView.ViewHolder>(
    if (type == 1) {
        /**
         * Only type 1 gets this diff callback; every other value, including 0, uses
         * ItemDiffCallback.
         */
        MultiTypeDiffCallback<Any>(13)
    } else {
        @Suppress("UNCHECKED_CAST") (ItemDiffCallback as androidx.recyclerview.widget.DiffUtil.ItemCallback<Any>)
    }
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All rows share one view type, so the adapter's type alone picks the layout.
        if (type != 0) {
            val cb = ItemDayTodoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TodoItemViewHolder(cb)
        }

        // Looks up every legend view; the id of the first missing one is reported
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_focus_distribution_legend, parent, false)
        // missingId names the view being checked, so the throw reports the first legend view that
        // is absent.
        var missingId = R.id.tv_legend_duration
        val tvLegendDuration = view.findViewById<View>(R.id.tv_legend_duration) as TextView?
        if (tvLegendDuration != null) {
            missingId = R.id.tv_legend_label
            val tvLegendLabel = view.findViewById<View>(R.id.tv_legend_label) as TextView?
            if (tvLegendLabel != null) {
                missingId = R.id.tv_legend_percent
                val tvLegendPercent = view.findViewById<View>(R.id.tv_legend_percent) as TextView?
                if (tvLegendPercent != null) {
                    missingId = R.id.view_legend_color
                    val viewLegendColor = view.findViewById<View>(R.id.view_legend_color)
                    if (viewLegendColor != null) {
                        val binding = ItemFocusDistributionLegendBinding.bind(view)
                        return SimpleBindingViewHolder(binding)
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (type != 0) {
            val holder = holder as TodoItemViewHolder
            val item = getItem(position) as TodoWithInstance
            holder.binding.apply {
                tvTitle.setText(item.title)
                tvSubtitle.visibility = View.GONE
                val checkbox = checkbox
                // The checkbox only mirrors completion; these rows are display-only.
                checkbox.isEnabled = false
                val isCompleted = item.isCompleted
                checkbox.setChecked(isCompleted)
                // Set both ways on each bind so a recycled holder does not keep an earlier
                // strike-through.
                tvTitle.paint.isStrikeThruText = isCompleted

                // Quadrants 1 to 3 map to flags; any other value, such as 4 or 0, counts as
                // neither important nor urgent.
                val (isImportant, isUrgent) = when (item.quadrant) {
                    1 -> true to true // 重要且紧急
                    2 -> true to false // 重要不紧急
                    3 -> false to true // 不重要但紧急
                    else -> false to false // 不重要不紧急
                }

                // For example, quadrant 2 gives true to false and so quadrant_2_bg, while quadrant
                // 7 gives quadrant_4_bg.
                val bgColor = when {
                    isImportant && isUrgent -> R.color.quadrant_1_bg // 重要且紧急
                    isImportant && !isUrgent -> R.color.quadrant_2_bg // 重要不紧急
                    !isImportant && isUrgent -> R.color.quadrant_3_bg // 不重要但紧急
                    else -> R.color.quadrant_4_bg // 不重要不紧急
                }
                row.setBackgroundColor(root.context.getColor(bgColor))
                // Clearing listeners and clickability keeps reused holders from reacting to taps.
                root.setOnClickListener(null)
                root.isClickable = false
                card.isClickable = false
            }
            return
        }

        val holder = holder as SimpleBindingViewHolder
        val items = getItem(position) as FocusDistributionLegendRow
        // Percent is printed with one decimal in the default locale, e.g. 12.34 gives 12.3%, and
        // the decimal separator may be a comma.
        holder.binding.apply {
            (tvLegendLabel as TextView).text = items.slice.label
            (tvLegendDuration as TextView).text = items.durationText
            (tvLegendPercent as TextView).text = String.format(Locale.getDefault(), "%.1f%%", items.slice.percent)

            val drawable =
                (viewLegendColor as View).background as? GradientDrawable ?: GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                }
            // Reuses the background when it is already a GradientDrawable, otherwise makes a new
            // oval, and tints it with the row's color before assigning it back.
            drawable.setColor(items.color)
            (viewLegendColor as View).background = drawable
        }
    }
}
