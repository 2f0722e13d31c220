/*
 * Forwards a long press on a preset row to PresetAdapter.onPresetLongClick and returns its result,
 * which tells Android whether the long press was consumed.
 */
package app.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.landevia.todo.model.FocusPresetEntity

/**
 * PresetLongClickListener - 用于处理列表条目长按事件
 */
class PresetLongClickListener(val presetAdapter: RecyclerView.Adapter<*>, val preset: Any, val mode: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return (presetAdapter as PresetAdapter).onPresetLongClick(preset as FocusPresetEntity, view)
    }
}
