/*
 * Dialog that shows a title and an hour and minute wheel, both taken from its arguments. Confirm
 * and close are handled by TimeWheelClickListener, which reads the wheel and publishes the result
 * to the parent fragment manager. onCreateDialog builds a plain dialog, and onResume then sizes
 * and clears its window.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.landevia.todo.databinding.DialogTimeWheelSingleBinding

/**
 * 通用时间滚轮单选弹窗
 */
class TimeWheelDialog : DialogFragment() {

    private var binding: DialogTimeWheelSingleBinding? = null

    /**
     * Set in onViewCreated; the confirm listener reads it, so clicks can only use it after the
     * view is created.
     */
    lateinit var wheel: TimePickerController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogTimeWheelSingleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // 90% of the screen width, for example 1080 px becomes 972 px; the height wraps its
        // content.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The window's own background is removed, so only the layout's drawing shows.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val vb = binding!!

        val title = args.getString("title") ?: ""
        // A missing "hour" reads as 0, and out-of-range values are clamped, so 25 becomes 23.
        val initialHour = args.getInt("hour").coerceIn(0, 23)
        val initialMinute = args.getInt("minute", 0).coerceIn(0, 59)

        vb.tvDialogTitle.text = title

        wheel = TimePickerController(vb.pickerTime)
        wheel.hourPicker.value = initialHour.coerceIn(0, 23)
        wheel.minutePicker.value = initialMinute.coerceIn(0, 59)

        vb.btnConfirm.setOnClickListener(
            TimeWheelClickListener(
                receiver = this,
                mode = 0
            )
        )
        vb.btnClose.setOnClickListener(
            TimeWheelClickListener(
                receiver = this,
                mode = 1
            )
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg = Dialog(requireContext())
        // Tapping outside the dialog dismisses it without publishing a result.
        dlg.setCanceledOnTouchOutside(true)
        return dlg
    }
}
