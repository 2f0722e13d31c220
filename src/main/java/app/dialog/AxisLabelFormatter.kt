/*
 * Labels each axis value, truncated to an Int, only at multiples of step. With step 5, 10.7 shows
 * "10" and 7 shows nothing.
 */
package app.dialog

import com.github.mikephil.charting.formatter.ValueFormatter

/** Axis labels as whole numbers, shown every `step`. */
class AxisLabelFormatter(val step: Int) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String =
        if (value.toInt() % step == 0) value.toInt().toString() else ""
}
