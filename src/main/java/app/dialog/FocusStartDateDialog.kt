/*
 * Lets the user pick a start date through a DatePickerController bounded by BASE_MILLIS and the
 * current moment. newInstance stores the request key and an initial time in arguments.
 * onViewCreated reads them, clamps the initial date into those bounds, and wires the reset and
 * save buttons to DateWheelClickListener with indexes 0 and 1. datePicker is lateinit and is
 * assigned only in onViewCreated, so it must not be read before the view exists.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.landevia.todo.R
import app.lockdown.DateUtils
import com.landevia.todo.databinding.DialogFocusCumulativeStartDateBinding as SimpleItemBinding
import java.util.Calendar

/**
 * Date picker limited to the range from DatePickerController.BASE_MILLIS up to now; save returns
 * the date ("date_ms"), reset returns "reset_default", under the given request key.
 */
class FocusStartDateDialog : DialogFragment() {
  @JvmField
  var binding: SimpleItemBinding? = null
  lateinit var datePicker: DatePickerController

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = SimpleItemBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onStart() {
    super.onStart()
    val width = (resources.displayMetrics.widthPixels * DIALOG_WIDTH_RATIO).toInt()
    // Width is 90% of the screen, for example 972 px on a 1080 px display, and height follows the
    // content.
    dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding!!.tvDialogTitle.text =
      getString(R.string.focus_cumulative_start_date_picker_title)
    val minMillis = DatePickerController.BASE_MILLIS
    val timeZone = DateUtils.timeZone
    // This is taken once when the view is created and serves as the picker's upper bound for the
    // dialog's lifetime.
    val todayMillis = Calendar.getInstance(timeZone).timeInMillis
    // The today fallback applies only when arguments is null, because a bundle without the key
    // gives getLong's default of 0.
    val initialMillis = arguments?.getLong(ARG_INITIAL_MILLIS) ?: todayMillis
    val initialCalendar = clampCalendar(
      Calendar.getInstance(timeZone).apply { timeInMillis = initialMillis },
      minMillis,
      todayMillis,
    )
    datePicker = DatePickerController(binding!!.pickerDate, minMillis, todayMillis)
    datePicker.setDate(initialCalendar)
    binding!!.btnResetDefault.setOnClickListener(DateWheelClickListener(this, 0))
    binding!!.btnSave.setOnClickListener(DateWheelClickListener(this, 1))
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return Dialog(requireContext()).apply {
      setCanceledOnTouchOutside(true)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  companion object {
    private const val ARG_INITIAL_MILLIS = "initial_ms"
    private const val DIALOG_WIDTH_RATIO = 0.9

    fun newInstance(requestKey: String, initialMs: Long) = FocusStartDateDialog().apply {
      arguments = androidx.core.os.bundleOf("request_key" to requestKey, ARG_INITIAL_MILLIS to initialMs)
    }
  }
}
