/*
 * Lists focus presets in a ListAdapter. Its diff treats rows with equal ids as the same item, and
 * redraws one when any field differs. Each bind sets the name, duration text and home checkbox. It
 * then attaches new click, long-click and checkbox listener objects that carry the bound preset
 * and the adapter. This means a recycled row acts on the preset it shows now.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.landevia.todo.databinding.ItemFocusPresetBinding
import com.landevia.todo.model.FocusPresetEntity

/** Rows of the focus preset list: tap starts, long tap opens the menu, the home box pins. */
class PresetAdapter(
    val onPresetClick: (FocusPresetEntity) -> Unit,
    val onPresetLongClick: (FocusPresetEntity, View) -> Boolean,
    val onEnableHomeClick: (FocusPresetEntity, Boolean) -> Unit,
) : ListAdapter<FocusPresetEntity, PresetViewHolder>(object : DiffUtil.ItemCallback<FocusPresetEntity>() {
    override fun areItemsTheSame(a: FocusPresetEntity, b: FocusPresetEntity) = a.id == b.id
    override fun areContentsTheSame(a: FocusPresetEntity, b: FocusPresetEntity) = a == b
}) {
    // Forwards to onEnableHomeClick, with the preset and the new state chosen by the caller.
    fun onToggleShowOnHome(preset: FocusPresetEntity, enabled: Boolean) = onEnableHomeClick(preset, enabled)

    // The holder gets the adapter as well as the inflated row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PresetViewHolder(this, ItemFocusPresetBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        val preset = getItem(position)
        holder.binding.tvPresetName.text = preset.name
        holder.binding.tvPresetDuration.text = preset.getDurationText()
        // The checkbox uses a click listener rather than a checked-change listener, so setting
        // isChecked here fires no callback.
        holder.binding.cbShowOnHome.isChecked = preset.showOnHome
        holder.binding.cbShowOnHome.setOnClickListener(PresetClickListener(this, preset, 0))
        holder.binding.root.setOnClickListener(PresetClickListener(this, preset, 1))
        holder.binding.root.setOnLongClickListener(PresetLongClickListener(this, preset, 0))
    }
}
