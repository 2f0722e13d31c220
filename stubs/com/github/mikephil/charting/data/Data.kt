/*
 * Data containers that keep entries and settings without computing min or max values.
 */
package com.github.mikephil.charting.data

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.formatter.ValueFormatter

open class Entry(var x: Float, var y: Float)

class PieEntry(value: Float, val label: String) : Entry(0f, value) {
    val value: Float get() = y
}

open class DataSet<T : Entry>(val entries: List<T>, val label: String) {
    /**
     * This list starts empty here, so color reads 0, whereas the library starts each set with a
     * default color.
     */
    var colors: List<Int> = emptyList()
    var color: Int
        get() = colors.firstOrNull() ?: 0
        set(value) { colors = listOf(value) }
    var valuesOn = true
    var valueTextColor = 0
    var valueTextSize = 0f
    var valueTypeface: Typeface? = null
    var valueFormatter: ValueFormatter? = null
    var isHighlightEnabled = true
    fun setDrawValues(enabled: Boolean) { valuesOn = enabled }
    fun getEntryCount() = entries.size
}

class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }
    var sliceSpace = 0f
    var selectionShift = 0f
    var yValuePosition = ValuePosition.INSIDE_SLICE
    var valueLineColor = 0
    var valueLineWidth = 0f
    var valueLinePart1Length = 0f
    var valueLinePart2Length = 0f
    var valueLinePart1OffsetPercentage = 0f
    var isValueLineVariableLength = true
    var isUsingSliceColorAsValueLineColor = false
}

class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    enum class Mode { LINEAR, CUBIC_BEZIER }
    var mode = Mode.LINEAR
    var lineWidth = 1f
    var circleRadius = 4f
    var circleColorValue = 0
    var circlesOn = true
    var circleHoleOn = true
    var filledOn = false
    var fillDrawable: Drawable? = null
    fun setDrawCircles(enabled: Boolean) { circlesOn = enabled }
    fun setCircleColor(color: Int) { circleColorValue = color }
    fun setDrawCircleHole(enabled: Boolean) { circleHoleOn = enabled }
    fun setDrawFilled(enabled: Boolean) { filledOn = enabled }
}

open class ChartData<T : DataSet<*>>(vararg sets: T) {
    val dataSets: List<T> = sets.toList()
    var formatter: ValueFormatter? = null
    var valuesOn = true
    /**
     * The stub keeps one flag here, whereas the library applies this and setValueFormatter to
     * every data set.
     */
    fun setDrawValues(enabled: Boolean) { valuesOn = enabled }
    fun setValueFormatter(formatter: ValueFormatter) { this.formatter = formatter }
    fun getDataSetByIndex(index: Int): T = dataSets[index]
    val dataSetCount: Int get() = dataSets.size
}

class PieData(set: PieDataSet) : ChartData<PieDataSet>(set) {
    val dataSet: PieDataSet get() = dataSets[0]
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(*sets)
