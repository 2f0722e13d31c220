/*
 * Builds a DatePickerDialog from the three arguments newInstance sets: the request key, the title
 * and the starting millis. On a pick it posts a result to the parent fragment manager under that
 * key, so the caller must listen there.
 */
package database

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.lockdown.DateUtils
import java.util.Calendar

/** Date picker that hands the picked day's start back as a fragment result under its request key. */
class AppDatabaseHolder : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val cal = Calendar.getInstance(DateUtils.zone).apply { timeInMillis = args.getLong("millis") }
        // clear() drops the time fields, so picked is midnight of the chosen day in
        // DateUtils.zone. Start and end carry that same value.
        return DatePickerDialog(requireContext(), { _, y, m, d ->
            val picked = Calendar.getInstance(DateUtils.zone).apply { clear(); set(y, m, d) }.timeInMillis
            parentFragmentManager.setFragmentResult(args.getString("key")!!, bundleOf("selectedStartMillis" to picked, "selectedEndMillis" to picked))
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).apply { setTitle(args.getString("title")) }
    }

    companion object {
        fun newInstance(key: String, title: String, millis: Long) = AppDatabaseHolder().apply {
            arguments = bundleOf("key" to key, "title" to title, "millis" to millis)
        }
    }
}
