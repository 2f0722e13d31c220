/*
 * Shows one plain 80-pixel square View per entry of AvatarBinder.bgColors. The selected entry is
 * drawn fully opaque and the rest at half alpha. A tap reports its position.
 */
package avatars

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** 背景色 0..7。 */
class BackgroundAdapter(val onSelect: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter doesn't change this on click. The caller updates it and rebinds to move the
     * highlight.
     */
    var selectedIndex = 0

    override fun getItemCount() = AvatarBinder.bgColors.size

    /**
     * Sizes are raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(80, 80) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setBackgroundColor(AvatarBinder.bgColors[position])
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.alpha = if (position == selectedIndex) 1f else 0.5f
        holder.itemView.setOnClickListener { onSelect(position) }
    }
}
