package app.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.landevia.todo.model.FocusPresetEntity

/**
 * PresetLongClickListener - 用于处理列表条目长按事件
 */
class PresetLongClickListener(val presetAdapter: RecyclerView.Adapter<*>, val preset: Any, val mode: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // Modes 0 and 1 expect a PresetAdapter and a FocusPresetEntity; other modes expect a
        // PositionAdapter and a PositionViewHolder, otherwise the cast throws.
        if (mode == 0 || mode == 1) {
            return (presetAdapter as PresetAdapter).onPresetLongClick(preset as FocusPresetEntity, view)
        } else {
            val adapter = presetAdapter as PositionAdapter
            val item = preset as PositionViewHolder
            // The long click is always consumed in this branch.
            adapter.onItemLongClick(item.c(), view)
            return true
        }
    }
}
