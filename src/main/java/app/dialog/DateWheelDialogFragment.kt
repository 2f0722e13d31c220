/*
 * Shows a single date wheel in a dialog and returns the chosen date to the caller as a fragment
 * result. newInstance packs the request key, title, initial time and optional bounds into the
 * arguments. onViewCreated reads them, passes the start date through clampCalendar, and hands the
 * bounds and that date to a DatePickerController bound to the included picker layout. Confirm
 * posts the wheel's time as date_ms under the request key and then dismisses, while close and a
 * touch outside dismiss with no result.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.landevia.todo.databinding.DialogDateWheelSingleBinding
import app.lockdown.DateUtils
import java.util.Calendar

class DateWheelDialogFragment : DialogFragment() {

    private var _binding: DialogDateWheelSingleBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!
    internal lateinit var wheel: DatePickerController

    // 加载 dialog_date_wheel_single 布局
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogDateWheelSingleBinding.inflate(inflater, container, false)
        return binding.root
    }

    // 在 Fragment 视图销毁时清空 _binding 引用，防止内存泄漏
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // 弹窗宽度为屏幕宽度的 90%，背景透明
    override fun onResume() {
        super.onResume()
        // For a screen 1080 px wide this gives 972 px, and the height follows the content.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = requireArguments().getString("title") ?: ""
        binding.tvDialogTitle.text = title

        // A negative bound, such as the -1 default from newInstance, becomes null, so the wheel
        // gets no limit on that side.
        val minMs = arguments?.getLong("min_ms")?.takeIf { it >= 0 }
        val maxMs = arguments?.getLong("max_ms")?.takeIf { it >= 0 }
        val initialMs = arguments?.getLong("initial_ms") ?: System.currentTimeMillis()

        val defaultCal = Calendar.getInstance(DateUtils.timeZone).apply {
            timeInMillis = initialMs
        }
        val calendar = clampCalendar(defaultCal, minMs, maxMs)

        // 绑定到 include 块 R.id.picker_date
        wheel = DatePickerController(binding.pickerDate, minMs, maxMs)
        wheel.setDate(calendar)

        binding.btnClose.setOnClickListener { dismiss() }

        binding.btnConfirm.setOnClickListener {
            val requestKey = requireArguments().getString("request_key")!!
            parentFragmentManager.setFragmentResult(
                requestKey,
                bundleOf("date_ms" to wheel.getCalendar().timeInMillis)
            )
            dismiss()
        }
    }

    // 创建弹窗时指定触摸外部可取消
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            setCanceledOnTouchOutside(true)
        }
    }

    companion object {
        fun newInstance(requestKey: String, title: String, initialMs: Long, minMs: Long = -1L, maxMs: Long = -1L) = DateWheelDialogFragment().apply {
            arguments = bundleOf("request_key" to requestKey, "title" to title, "initial_ms" to initialMs, "min_ms" to minMs, "max_ms" to maxMs)
        }
    }
}
