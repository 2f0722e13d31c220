/*
 * Components that only hold settings; XAxisPosition here lacks the library's BOTH_SIDED and inside
 * positions.
 */
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var granularity = 1f
    var axisMinimum = 0f
    var valueFormatter: ValueFormatter? = null
    var gridLinesOn = true
    fun setDrawGridLines(enabled: Boolean) { gridLinesOn = enabled }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }
    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()
