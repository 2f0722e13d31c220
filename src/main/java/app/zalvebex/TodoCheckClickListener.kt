package app.zalvebex

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.landevia.todo.databinding.ItemTodoTaskBinding
import app.lockdown.DateUtils
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.model.TodoWithInstance

class TodoCheckClickListener(
    private val isChecked: Boolean,
    private val viewModel: TodoAdapter,
    private val checkBinding: ItemTodoTaskBinding,
    private val item: TodoWithInstance
) : View.OnClickListener {

    override fun onClick(view: View) {
        // This is the state captured when the listener was created, not the checkbox's state at
        // click time.
        val oldDone = this.isChecked
        val newDone = oldDone.not()

        // Days before today are read-only: revert the toggle and explain why
        if (DateUtils.startOfDay((viewModel.getSelectedDate.invoke() as Number).toLong()) < DateUtils.today()) {
            (checkBinding.cbTask as MaterialCheckBox).setChecked(oldDone)
            val tvTitle = checkBinding.tvTaskTitle as TextView
            // The strike-through is kept in step with the reverted checkbox, so a checked past
            // task stays struck through.
            tvTitle.getPaint().setStrikeThruText(oldDone)
            Toast.makeText((checkBinding.root as FrameLayout).getContext(), "历史任务不能修改状态", 0).show()
        } else {
            viewModel.onItemClick.invoke(item, newDone)
        }
    }
}
