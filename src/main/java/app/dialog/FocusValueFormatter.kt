/*
 * Gives each chart point the truncated Int of its value as a label, so 3.9 reads "3". Zero and
 * negative values get an empty label, so nothing is drawn for them.
 */
package app.dialog

import androidx.fragment.app.Fragment
import com.github.mikephil.charting.formatter.ValueFormatter

/** Point labels of the focus charts: whole counts, none for zero. */
class FocusValueFormatter(val fragment: Fragment, val minDigits: Int) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String =
        if (value <= 0f) "" else value.toInt().toString()
}
