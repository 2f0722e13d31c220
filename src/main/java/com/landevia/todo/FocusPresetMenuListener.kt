/*
 * Answers the popup menu for one focus preset: edit opens the fragment's edit dialog for that
 * preset, delete asks for confirmation first, and any other item is reported as not handled.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.view.MenuItem
import android.widget.PopupMenu
import com.landevia.todo.model.FocusPresetEntity

class FocusPresetMenuListener(
    val fragment: FocusPresetListFragment,
    val preset: FocusPresetEntity
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = with(fragment) {
        when (item.itemId) {
            R.id.action_edit -> {
                // The edit dialog receives the preset and saves it through the list's update.
                fragment.showEditDialog(preset)
                return@with true
            }
            R.id.action_delete -> {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("\u5220\u9664\u4e13\u6ce8\u9884\u8bbe")
                    .setMessage("\u786e\u5b9a\u8981\u5220\u9664\u300c${preset.name}\u300d\u5417\uff1f")
                    .setPositiveButton("\u5220\u9664", DialogActionListener2(5, fragment, preset))
                    .setNegativeButton("\u53d6\u6d88", null)
                    .show()
                return@with true
            }
            else -> return@with false
        }
    }
}
