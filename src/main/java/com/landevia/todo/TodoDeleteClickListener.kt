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
        // Modes 0 and 1 are the item menu: which 0 edits and which 1 asks for delete confirmation;
        // other indices do nothing.
        when (mode) {
            1, 0 -> {
                if (which == 0) {
                    TodoFragment.showEditTodoDialog(fragment, todoWithInstance)
                } else if (which == 1) {
                    TodoFragment.showDeleteConfirmDialog(fragment, todoWithInstance)
                }
                Unit
            }
            else -> {
                // Modes 2 and 3 and any other value each run a different confirm action in the
                // fragment's scope, so the action is dropped if the fragment is destroyed.
                when (mode) {
                    2 -> fragment.lifecycleScope.launch { confirmDeleteAction1(fragment, todoWithInstance) }
                    3 -> fragment.lifecycleScope.launch { confirmDeleteAction2(fragment, todoWithInstance) }
                    else -> fragment.lifecycleScope.launch { confirmDeleteAction3(fragment, todoWithInstance) }
                }
            }
        }
    }
    
}
