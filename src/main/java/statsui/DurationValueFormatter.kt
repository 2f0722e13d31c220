/*
 * Truncates a label value to whole minutes before passing it to format; for example, 12.7 becomes
 * 12.
 */
package statsui

import com.github.mikephil.charting.formatter.ValueFormatter

/** Pie value labels: the slice's minutes through the given formatter; nothing for an empty slice. */
class DurationValueFormatter(val format: (Int) -> String, val minDigits: Int) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String =
        if (value <= 0f) "" else format(value.toInt())
}
