/*
 * Shows either color swatches (mode 0) or icons (any other mode), chosen once at construction,
 * from a list of pairs. In color mode each pair's first element is a hex string that becomes the
 * swatch background. In icon mode the second element is a drawable resource ID. Tapping a row
 * passes the whole pair to onSelected. updateData replaces the list and redraws every row.
 */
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
import com.landevia.todo.databinding.ItemColorBinding
import com.landevia.todo.databinding.ItemIconBinding
import com.landevia.todo.R

class ColorIconPickerAdapter(
    val mode: Int,
    val onSelected: (Any?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<Pair<*, *>> = emptyList()

    override fun getItemCount(): Int = when (mode) { 0 -> items.size; else -> items.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder type depends on mode, not viewType, so one adapter never mixes swatches and
        // icons.
        return when (mode) {
            0 -> {
                android.util.Log.e("CRASH_HUNT", "Adapter: ColorPickerAdapter.kt - onCreateViewHolder called")
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
                ColorViewHolder(this, ItemColorBinding.bind(itemView))
            }
            else -> {
                IconHolder(this, ItemIconBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }
    }

    /**
     * Keeps the adapter so a row's click lambda can reach onSelected.
     */
    class IconHolder(val adapter: ColorIconPickerAdapter, val binding: ItemIconBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateData(list: List<Pair<*, *>>) {
        items = list
        /**
         * No diff is computed, so every visible row is rebound.
         */
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val vh = holder as ColorViewHolder
                val item = items[position]
                // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException for anything else. A first element that isn't a String
                // throws ClassCastException.
                val hex = item.first as String
                val color = Color.parseColor(hex)
                (vh.binding.colorView as View).setBackgroundColor(color)
                (vh.binding.root as FrameLayout).setOnClickListener { vh.adapter.onSelected(item) }
            }
            else -> {
                val vh = holder as IconHolder
                val item = items[position]
                // The second element must be an Int drawable resource ID, or the cast throws.
                val resId = item.second as Int
                val b = vh.binding
                b.ivIcon.setImageResource(resId)
                // Clearing both the color filter and the tint makes the icon draw in its own
                // colors, even if the layout or an earlier bind of this recycled view set a tint.
                b.ivIcon.clearColorFilter()
                b.ivIcon.setImageTintList(null)
                vh.binding.root.setOnClickListener { vh.adapter.onSelected(item) }
            }
        }
    }
}
