/*
 * Lets the user pick an optional daily time window in a bottom sheet and reports it as two "HH:mm"
 * strings, or as two nulls when no window is set. Initial strings are parsed into the hour and
 * minute fields and set the hasStart and hasEnd flags. 24-hour TimePickerDialogs write back into
 * the same fields through TimeSetListener, and Clear resets only the flags. Confirm accepts both
 * times or neither and requires the start to be strictly before the end, then calls onConfirm and
 * dismisses.
 */
package app.dialog

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogHabitTimeWindowBinding
import java.util.Calendar

class TimeWindowDialog(
    private val startTime: String?,
    private val endTime: String?,
    private val onConfirm: (String?, String?) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * Framework re-creation form: no initial times, a no-op callback, and the inherited
     * restoredWithoutCallback flag set.
     */
    constructor() : this(null, null, { _, _ -> }) { restoredWithoutCallback = true }

    private var _binding: DialogHabitTimeWindowBinding? = null
    private val binding get() = _binding!!

    /**
     * Starting picker values while unset are 00:00 for the start and 23:59 for the end. The has
     * flags, not these values, decide what is reported.
     */
    private var startHour = 0
    private var startMinute = 0
    private var endHour = 23
    private var endMinute = 59
    private var hasStart = false
    private var hasEnd = false

    companion object {
        fun formatTime(hour: Int, minute: Int): String {
            // Zero-pads both fields, so (9, 5) gives "09:05".
            return String.format("%02d:%02d", hour, minute)
        }

        /**
         * Accepts exactly two integer fields within 0..23 and 0..59. "9:5" gives (9, 5), while
         * "24:00" and "12:30:00" give null. A non-number such as "ab:cd" throws inside the try and
         * also gives null.
         */
        fun parseTime(timeStr: String): Pair<Int, Int>? {
            return try {
                val parts = timeStr.split(":")
                if (parts.size == 2) {
                    val hour = parts[0].toInt()
                    val minute = parts[1].toInt()
                    if (hour in 0 until 24 && minute in 0 until 60) Pair(hour, minute) else null
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogHabitTimeWindowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        startTime?.let {
            // A string that fails to parse keeps the defaults and leaves the flag unset, so the
            // button keeps its layout text.
            parseTime(it)?.let { (h, m) ->
                startHour = h
                startMinute = m
                hasStart = true
                binding.btnStartTime.text = formatTime(startHour, startMinute)
            }
        }

        endTime?.let {
            parseTime(it)?.let { (h, m) ->
                endHour = h
                endMinute = m
                hasEnd = true
                binding.btnEndTime.text = formatTime(endHour, endMinute)
            }
        }

        binding.btnStartTime.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, startHour)
            cal.set(Calendar.MINUTE, startMinute)
            // Mode 1 routes the chosen time to the start fields, and the picker opens at the
            // stored start time.
            TimePickerDialog(
                requireContext(),
                TimeSetListener(1),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
            ).show()
        }

        binding.btnEndTime.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, endHour)
            cal.set(Calendar.MINUTE, endMinute)
            TimePickerDialog(
                requireContext(),
                TimeSetListener(0),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
            ).show()
        }

        binding.btnClear.setOnClickListener {
            // Hours and minutes are kept, so a picker reopened after clearing starts at the last
            // chosen time. The labels return to fixed placeholder text.
            hasStart = false
            hasEnd = false
            binding.btnStartTime.text = "\u9009\u62e9\u5f00\u59cb\u65f6\u95f4"
            binding.btnEndTime.text = "\u9009\u62e9\u7ed3\u675f\u65f6\u95f4"
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            // When only one time is set, a toast is shown and the dialog stays open.
            if (hasStart != hasEnd) {
                Toast.makeText(requireContext(), "\u5f00\u59cb\u65f6\u95f4\u548c\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u540c\u65f6\u8bbe\u7f6e\u6216\u540c\u65f6\u53d6\u6d88", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (hasStart && hasEnd) {
                // Compares minutes since midnight. 09:30 to 09:30 is 570 against 570 and is
                // rejected, as is any window crossing midnight such as 22:00 to 02:00, while 09:30
                // to 10:00 (570 to 600) passes.
                val startMinutes = startHour * 60 + startMinute
                val endMinutes = endHour * 60 + endMinute
                if (startMinutes >= endMinutes) {
                    Toast.makeText(requireContext(), "\u5f00\u59cb\u65f6\u95f4\u5fc5\u987b\u65e9\u4e8e\u7ed3\u675f\u65f6\u95f4", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // After clearing, or with no valid initial times, both values are null.
            val start = if (hasStart) formatTime(startHour, startMinute) else null
            val end = if (hasEnd) formatTime(endHour, endMinute) else null
            onConfirm(start, end)
            dismiss()
        }
    }

    // mode 1 sets the start time, any other mode sets the end time
    private inner class TimeSetListener(private val mode: Int) : TimePickerDialog.OnTimeSetListener {
        /**
         * Writes into the outer dialog's fields and button label, which needs the view binding to
         * still exist.
         */
        override fun onTimeSet(view: android.widget.TimePicker?, hourOfDay: Int, minute: Int) {
            if (mode == 1) {
                startHour = hourOfDay
                startMinute = minute
                hasStart = true
                binding.btnStartTime.text = formatTime(startHour, startMinute)
            } else {
                endHour = hourOfDay
                endMinute = minute
                hasEnd = true
                binding.btnEndTime.text = formatTime(endHour, endMinute)
            }
        }
    }
}
