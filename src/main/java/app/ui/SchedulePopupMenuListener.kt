/*
 * Handles one schedule row's popup menu, using the row position and entity captured at creation.
 * Edit passes the position straight to the fragment. Delete first shows a confirmation naming the
 * time range and calls confirmDelete with the captured entity only when the positive button is
 * tapped. Returning true marks the item as handled, and any other menu id returns false.
 */
package app.ui

import android.app.AlertDialog
import android.view.MenuItem
import android.widget.PopupMenu
import com.landevia.todo.R
import com.landevia.todo.ScheduleFragment
import com.landevia.todo.model.ScheduleEntity

/**
 * 固定时段项弹出菜单点击处理（编辑 / 删除确认）
 */
internal class SchedulePopupMenuListener(
    private val fragment: ScheduleFragment,
    private val position: Int,
    private val entity: com.landevia.todo.model.ScheduleEntity
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit -> { fragment.editSchedule(position); true }
            R.id.action_delete -> {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("删除固定时段")
                    .setMessage("确定要删除「${entity.startTime} - ${entity.endTime}」吗？")
                    .setPositiveButton("删除") { _, _ ->
                        fragment.confirmDelete(entity)
                    }
                    .setNegativeButton("取消", null)
                    .show()
                true
            }
            else -> false
        }
    }
}
