package app.dialog

import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import app.helper.DevicePermissions
import com.landevia.todo.R
import com.landevia.todo.model.ScheduleEntity

class ScheduleDialogClickListener(private val fragment: TodoFragment2, private val type: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> fragment.dismiss()
            1 -> {
                val startTime = TodoFragment2.formatTime(fragment.startHour, fragment.startMinute)
                val endTime = TodoFragment2.formatTime(fragment.endHour, fragment.endMinute)
                val startMin = TodoFragment2.toMinutes(startTime)
                val endMin = TodoFragment2.toMinutes(endTime)
                // Equal start and end times are also rejected. Duration 0 is Toast.LENGTH_SHORT.
                if (startMin >= endMin) { Toast.makeText(fragment.requireContext(), "开始时间必须早于结束时间", 0).show(); return }
                // The check receives scheduleId together with the candidate times.
                if (fragment.hasConflict(fragment.scheduleId, startTime, endTime)) { Toast.makeText(fragment.requireContext(), "与已有时段存在时间冲突", 0).show(); return }
                val b = fragment.binding!!
                // Entertainment checked means mode 2, otherwise mode 1.
                val mode = if (b.rbEntertainment.isChecked) 2 else 1

                // 读取星期选择
                val repeatDays = buildList {
                    // Only activated buttons count: Monday is 1 and Sunday is 7.
                    if (b.btnMon.isActivated) add(1)
                    if (b.btnTue.isActivated) add(2)
                    if (b.btnWed.isActivated) add(3)
                    if (b.btnThu.isActivated) add(4)
                    if (b.btnFri.isActivated) add(5)
                    if (b.btnSat.isActivated) add(6)
                    if (b.btnSun.isActivated) add(7)
                }
                if (repeatDays.isEmpty()) { Toast.makeText(fragment.requireContext(), "请至少选择一天", 0).show(); return }
                // Produces a sorted, comma-joined list, for example Mon, Wed and Fri give "1,3,5".
                val repeatDaysStr = repeatDays.distinct().sorted().joinToString(",")
                val isCreateNew = !fragment.editMode

                // In edit mode the existing schedule is copied, so its other fields are kept and
                // only the times, mode and days change. When not editing, or when schedule is
                // null, a new enabled entity is built.
                val result = (if (fragment.editMode) fragment.schedule else null)?.copy(startTime = startTime, endTime = endTime, mode = mode, repeatDays = repeatDaysStr) ?: ScheduleEntity(
                    startTime = startTime,
                    endTime = endTime,
                    mode = mode,
                    isEnabled = true,
                    repeatDays = repeatDaysStr
                )
                // Only new slots whose mode still lacks permissions also open the permission guide
                // before closing; edits just report the result.
                if (isCreateNew && DevicePermissions.shouldShowPermissionGuide(fragment.requireContext(), mode)) {
                    fragment.onTimeSet?.invoke(result)
                    // The guide goes on the parent manager, which is still there after this dialog
                    // is dismissed on the next line.
                    ScheduleLockPermissionDialog.show(fragment.parentFragmentManager, mode)
                    fragment.dismiss()
                    return
                }
                fragment.onTimeSet?.invoke(result)
                fragment.dismiss()
            }
            2 -> {
                // 使用 TimeWheelDialog 选择开始时间
                val tag = "schedule_start_time"
                val timeWheelDialog = TimeWheelDialog().apply {
                    // The request key, title and current start hour and minute are passed as
                    // arguments. The hour and minute set the wheel's starting position.
                    arguments = (
                        bundleOf(
                            "request_key" to tag,
                            "title" to fragment.getString(R.string.schedule_pick_start_time),
                            "hour" to fragment.startHour,
                            "minute" to fragment.startMinute
                        )
                    )
                }
                // The dialog is shown on the child manager, using the request key as its tag.
                timeWheelDialog.show(fragment.childFragmentManager, tag)
            }
            else -> {
                // 使用 TimeWheelDialog 选择结束时间
                val tag = "schedule_end_time"
                val timeWheelDialog = TimeWheelDialog().apply {
                    // Same argument layout as the start picker, but it starts from the end hour
                    // and minute.
                    arguments = (
                        bundleOf(
                            "request_key" to tag,
                            "title" to fragment.getString(R.string.schedule_pick_end_time),
                            "hour" to fragment.endHour,
                            "minute" to fragment.endMinute
                        )
                    )
                }
                // The end picker likewise uses its request key as the tag on the child manager.
                timeWheelDialog.show(fragment.childFragmentManager, tag)
            }
        }
    }
}
