/*
 * Shows 25 portrait cells, each drawn through AvatarBinder.bind. The background comes from
 * getBgIndex at bind time, so a changed background shows only after the cells are rebound.
 */
package avatars

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** 形象 1..25，背景取当前选中的背景色。 */
class PortraitAdapter(val getBgIndex: () -> Int, val onSelect: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 1-based, like the portrait ids, so 1 highlights the first cell.
     */
    var selectedIndex = 1

    override fun getItemCount() = 25

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(120, 120) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions 0..24 map to portraits 1..25, the range AvatarBinder.bind accepts.
        val index = position + 1
        val view = holder.itemView as ImageView
        AvatarBinder.bind(view, index, getBgIndex(), null)
        view.isSelected = index == selectedIndex
        view.alpha = if (view.isSelected) 1f else 0.6f
        view.setOnClickListener { onSelect(index) }
    }
}
