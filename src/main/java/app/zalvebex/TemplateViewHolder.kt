/*
 * Holds an inflated habit-template row binding together with its owning TemplateAdapter. The
 * binding root must be a LinearLayout, or the cast in the constructor throws.
 */
package app.zalvebex

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHabitTemplateBinding

class TemplateViewHolder(
    val adapter: TemplateAdapter,
    val binding: ItemHabitTemplateBinding
) : RecyclerView.ViewHolder(
    binding.root as LinearLayout
) {

    companion object {
        const val VIEW_TYPE = 0
    }
}
