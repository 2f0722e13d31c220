/*
 * Chart views that only record settings and draw nothing. notifyDataSetChanged, setExtraOffsets
 * and most PieChart setters do nothing here, whereas the library's versions recompute and redraw
 * the chart.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.PieData

/** Stand-in for MPAndroidChart's chart views: keeps what it is given, draws nothing. */
open class Chart<T : ChartData<*>>(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var data: T? = null
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    var touchOn = true
    fun setTouchEnabled(enabled: Boolean) { touchOn = enabled }
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {}
    fun setMinOffset(offset: Float) {}
    fun notifyDataSetChanged() {}
}

class PieChart(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    var percentValues = false
    var entryLabelsOn = true
    fun setUsePercentValues(enabled: Boolean) { percentValues = enabled }
    fun setDrawHoleEnabled(enabled: Boolean) {}
    fun setTransparentCircleRadius(radius: Float) {}
    fun setDrawCenterText(enabled: Boolean) {}
    fun setRotationEnabled(enabled: Boolean) {}
    fun setHighlightPerTapEnabled(enabled: Boolean) {}
    fun setDrawEntryLabels(enabled: Boolean) { entryLabelsOn = enabled }
    fun setEntryLabelColor(color: Int) {}
    fun setEntryLabelTextSize(size: Float) {}
    fun setEntryLabelTypeface(typeface: Typeface) {}
}

class LineChart(context: Context, attrs: AttributeSet? = null) : Chart<LineData>(context, attrs) {
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isDragEnabled = true
    var maxVisibleX = Float.MAX_VALUE
    var lowestVisibleX = 0f
    fun setScaleEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setVisibleXRangeMaximum(max: Float) { maxVisibleX = max }
    /**
     * This stub only stores x, whereas the library scrolls the viewport.
     */
    fun moveViewToX(x: Float) { lowestVisibleX = x }
}
