/*
 * Formats values as text; an index outside the list gives an empty label.
 */
package com.github.mikephil.charting.formatter

open class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}

class IndexAxisValueFormatter(val values: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = values.getOrNull(value.toInt()) ?: ""
}
