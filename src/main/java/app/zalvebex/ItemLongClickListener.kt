package app.zalvebex

import android.view.View
import android.widget.FrameLayout
import com.landevia.todo.databinding.ItemTodoTaskBinding
import androidx.recyclerview.widget.ListAdapter
import app.lockdown.DateUtils

class ItemLongClickListener(
    val adapter: ListAdapter<*, *>,
    val holder: Any,
    val item: com.landevia.todo.model.TodoWithInstance,
    val kind: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // The casts throw ClassCastException when kind doesn't match the adapter and holder passed
        // in. TaskAdapter always passes 0.
        when (kind) {
            0 -> {
                val ad = adapter as TaskAdapter
                val vh = holder as TaskViewHolder
                // Both sides are compared at start of day, so any time today counts as today. A
                // selection at 23:59 yesterday maps to yesterday's midnight, which is earlier than
                // today's, so the press is refused.
                return if (DateUtils.startOfDay(ad.getSelectedDate()) < DateUtils.startOfToday()) {
                    android.widget.Toast.makeText((vh.binding.root as FrameLayout).context, "历史任务不能编辑或删除", android.widget.Toast.LENGTH_SHORT).show()
                    false
                } else {
                    ad.onItemLongClick(item)
                    true
                }
            }
            else -> {
                val ad = adapter as TodoAdapter
                val b = holder as ItemTodoTaskBinding
                return if (DateUtils.startOfDay(ad.getSelectedDate()) < DateUtils.startOfToday()) {
                    android.widget.Toast.makeText((b.root as FrameLayout).context, "历史任务不能编辑或删除", android.widget.Toast.LENGTH_SHORT).show()
                    false
                } else {
                    ad.onItemLongClick(item)
                    true
                }
            }
        }
    }
}
