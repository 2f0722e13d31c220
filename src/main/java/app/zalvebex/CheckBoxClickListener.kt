/*
 * Handles a tap on a compact quadrant task's checkbox. If the adapter's selected date is before
 * today, it puts the checkbox and the title strike-through back to the state captured at bind time
 * and shows a toast saying past tasks' status can't be changed. Otherwise it passes the toggled
 * state to the adapter's onCheckBoxClick.
 */
package app.zalvebex

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.lockdown.DateUtils
import com.landevia.todo.databinding.ItemQuadrantTaskCompactBinding

class CheckBoxClickListener(
    val checked: Boolean,
    val adapter: TaskAdapter,
    val binding: ItemQuadrantTaskCompactBinding,
    val holder: TaskViewHolder,
    val item: com.landevia.todo.model.TodoWithInstance
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val newIsChecked = !checked
        // A CheckBox toggles itself before its OnClickListener runs, so on a past date the old
        // state must be written back by hand.
        if (DateUtils.startOfDay(adapter.getSelectedDate()) < DateUtils.startOfToday()) {
            (binding.cbTask as com.google.android.material.checkbox.MaterialCheckBox).isChecked = checked
            (binding.tvTaskTitle as TextView).paint.isStrikeThruText = checked
            android.widget.Toast.makeText((holder.binding.root as FrameLayout).context, "历史任务不能修改状态", android.widget.Toast.LENGTH_SHORT).show()
        } else {
            adapter.onCheckBoxClick(item, newIsChecked)
        }
    }
}
