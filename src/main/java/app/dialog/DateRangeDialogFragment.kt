package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import com.landevia.todo.databinding.DialogFocusDistributionDateRangeBinding as DialogDateRangeBinding
import androidx.fragment.app.DialogFragment
import app.lockdown.DateUtils
import com.landevia.todo.R
import com.landevia.todo.databinding.ViewDatePickerBinding as DatePickerBinding
import time.UTC
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Focus distribution custom date range dialog built from `dialog_focus_distribution_date_range.xml`.
 * Layout includes: close (✕), title, start/end wheel pickers, confirm (check).
 * Uses [DatePickerController] for both pickers; dates are clamped to the given min_ms/max_ms range.
 *
 * Pass arguments:
 * - [ARG_MAX_MS]: inclusive upper bound (negative = current time).
 * - [ARG_MIN_MS]: inclusive lower bound (negative = no min).
 * - [ARG_INITIAL_START], [ARG_INITIAL_END]: initial dates (yyyy-MM-dd), default the max date.
 * - [ARG_REQUEST_KEY]: result is sent with this key via [parentFragmentManager]; the bundle contains "start" and "end" (yyyy-MM-dd).
 */
class DateRangeDialogFragment : DialogFragment() {

    private var _binding: DialogDateRangeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    lateinit var startWheel: DatePickerController
    lateinit var endWheel: DatePickerController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogDateRangeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views, since the fragment can outlive its view.
        _binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            // Tapping outside dismisses without sending any result.
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onStart() {
        super.onStart()
        val screenWidth = resources.displayMetrics.widthPixels
        // Uses 90% of screen width, e.g. 1080 px gives 972 px.
        val width = (screenWidth * 0.9).toInt()
        dialog?.window?.apply {
            setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            // Transparent so only the layout's own background is visible.
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        (binding.tvDialogTitle as TextView).setText(args.getString(ARG_TITLE) ?: getString(R.string.focus_distribution_custom_range_title))

        // getLong returns 0 for a missing key, so an absent bound becomes 0 rather than null. Only
        // negatives mean no bound.
        val minMs = args.getLong(ARG_MIN_MS).let { if (it < 0) null else it }
        // A missing max means the current time in UTC.
        val maxMs = args.getLong(ARG_MAX_MS).let { if (it < 0) null else it } ?: Calendar.getInstance(UTC).timeInMillis
        val todayCal = Calendar.getInstance(UTC).apply { timeInMillis = maxMs }
        // Missing or unparsable initial dates default to the max date. Each gets its own clone.
        var initialStart = parseDate(args.getString(ARG_INITIAL_START))
            ?: (todayCal.clone() as Calendar)
        var initialEnd = parseDate(args.getString(ARG_INITIAL_END))
            ?: (todayCal.clone() as Calendar)

        // Create & initialize pickers after argument defaults (todayCal) is available
        startWheel = DatePickerController(
            pickerBinding = binding.pickerStart,
            minDate = minMs,
            maxDate = maxMs,
        )
        // Both pickers share the same min and max bounds.
        endWheel = DatePickerController(
            pickerBinding = binding.pickerEnd,
            minDate = minMs,
            maxDate = maxMs,
        )
        // Clamping before setDate keeps the initial dates within min..max.
        startWheel.setDate(clampCalendar(initialStart, minMs, maxMs))
        endWheel.setDate(clampCalendar(initialEnd, minMs, maxMs))

        (binding.btnClose as ImageButton).setOnClickListener(DateRangeClickListener(this, 1))

        (binding.btnConfirm as ImageButton).setOnClickListener(DateRangeClickListener(this, 0))
    }

    companion object {
        const val ARG_MAX_MS = "max_ms"
        const val ARG_MIN_MS = "min_ms"
        /**
         * These keys match the "start" and "end" keys of the result bundle.
         */
        const val ARG_INITIAL_START = "start"
        const val ARG_INITIAL_END = "end"
        const val ARG_REQUEST_KEY = "request_key"
        const val ARG_TITLE = "title"

        /**
         * Formats in China time to match the pickers' days. SimpleDateFormat is not thread-safe, so
         * this shared instance must stay on one thread.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = DateUtils.timeZone
        }

        fun newInstance(requestKey: String, title: String, start: String, end: String, minMs: Long, maxMs: Long) =
            DateRangeDialogFragment().apply {
                arguments = androidx.core.os.bundleOf(
                    ARG_REQUEST_KEY to requestKey, ARG_TITLE to title, ARG_INITIAL_START to start,
                    ARG_INITIAL_END to end, ARG_MIN_MS to minMs, ARG_MAX_MS to maxMs,
                )
            }
    }
}
