/*
 * Handles clicks on a focus preset. Mode 0 flips the preset's showOnHome flag through the adapter,
 * and any other mode reports a preset click.
 */
package app.ui

import android.view.View
import com.landevia.todo.model.FocusPresetEntity

class PresetClickListener(
    val owner: PresetAdapter,
    val preset: FocusPresetEntity,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> owner.onToggleShowOnHome(preset, !preset.showOnHome)
            else -> owner.onPresetClick(preset)
        }
    }
}
