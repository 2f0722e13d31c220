package com.landevia.todo

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.model.TodoWithInstance
import kotlinx.coroutines.launch

/**
 * TodoFragment 中待办对话框的点击处理
 */
class TodoDeleteClickListener(
    val fragment: TodoFragment,
    val todoWithInstance: TodoWithInstance,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            1, 0 -> {
                // which is the position of the chosen entry in the dialog's item list.
                if (which == 0) {
                    fragment.showEditTodoDialog(todoWithInstance)
                } else if (which == 1) {
                    fragment.showDeleteConfirmDialog(todoWithInstance)
                }
                Unit
            }
            else -> {
                // Mode 2 and mode 3 each have their own call; every other mode, such as 4, deletes
                // the whole series.
                when (mode) {
                    2 -> fragment.lifecycleScope.launch { fragment.deleteSeriesInstance(todoWithInstance) }
                    3 -> fragment.lifecycleScope.launch { fragment.deleteFromDateInstance(todoWithInstance) }
                    else -> fragment.lifecycleScope.launch { fragment.deleteSeriesInstanceAll(todoWithInstance) }
                }
            }
        }
    }
    
}
