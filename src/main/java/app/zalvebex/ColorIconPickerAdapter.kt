package app.zalvebex

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ColorItemBinding
import app.todo.dao.AppItemBinding
import app.ui.AppUtils
import com.bumptech.glide.c_2
import com.landevia.todo.R

/**
 * mode 0 shows colour swatches and reads each item's first as a hex string; any other mode shows
 * icons and reads second as a drawable resource id.
 */
class ColorIconPickerAdapter(
    val mode: Int,
    val onSelected: (Any?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replacing items does not notify the adapter; callers must refresh it themselves.
     */
    var items: List<Pair<*, *>> = emptyList()

    override fun getItemCount(): Int = when (mode) { 0 -> items.size; else -> items.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                // Error-level log on every swatch creation.
                android.util.Log.e("CRASH_HUNT", "Adapter: ColorPickerAdapter.kt - onCreateViewHolder called")
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
                val viewTagId = com.landevia.todo.R.id.color_view
                val colorView = c_2.t(itemView, viewTagId)
                    ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(viewTagId))
                // The root of item_color is expected to be a FrameLayout; another type throws
                // ClassCastException.
                ColorViewHolder(this, ColorItemBinding(14, itemView as FrameLayout, colorView))
            }
            else -> {
                val itemView = AppUtils.inflateView(parent, "parent", R.layout.item_icon, parent, false)
                var missingId = R.id.iv_icon
                val iconView = c_2.t(itemView, R.id.iv_icon) as ImageView?
                if (iconView != null) {
                    missingId = R.id.tv_icon_name
                    val nameView = c_2.t(itemView, R.id.tv_icon_name) as TextView?
                    if (nameView != null) {
                        val binding = AppItemBinding(itemView as LinearLayout, iconView, nameView, 9)
                        return TodoViewHolder(this, binding)
                    }
                }
                val resourceName = itemView.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val vh = holder as ColorViewHolder
                val item = items[position]
                val hex = item.first as String
                // parseColor throws IllegalArgumentException for strings not in a form such as
                // "#RRGGBB", failing the bind.
                val color = Color.parseColor(hex)
                (vh.binding.colorView as View).setBackgroundColor(color)
                (vh.binding.root as FrameLayout).setOnClickListener { vh.adapter.onSelected(item) }
            }
            else -> {
                val vh = holder as TodoViewHolder
                val item = items[position]
                val resId = item.second as Int
                val b = vh.binding
                (b.iconView as ImageView).setImageResource(resId)
                (b.iconView as ImageView).clearColorFilter()
                (b.iconView as ImageView).setImageTintList(null)
                // The whole Pair is passed to onSelected, so callers take first or second
                // according to mode.
                vh.binding.root.setOnClickListener { vh.adapter.onSelected(item) }
            }
        }
    }
}
