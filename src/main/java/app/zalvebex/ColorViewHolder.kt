package app.zalvebex

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ColorItemBinding

/**
 * Holder for one colour swatch in colour mode of ColorIconPickerAdapter.
 */
class ColorViewHolder(val adapter: ColorIconPickerAdapter, val binding: ColorItemBinding) : RecyclerView.ViewHolder(binding.root as FrameLayout) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
