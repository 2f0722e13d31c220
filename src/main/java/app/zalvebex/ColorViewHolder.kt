/*
 * Holds a color swatch row's binding and its picker adapter, whose onSelected the swatch's click
 * listener calls. The binding root must be a FrameLayout, or the cast throws ClassCastException.
 */
package app.zalvebex

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemColorBinding

class ColorViewHolder(val adapter: ColorIconPickerAdapter, val binding: ItemColorBinding) : RecyclerView.ViewHolder(binding.root as FrameLayout) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
