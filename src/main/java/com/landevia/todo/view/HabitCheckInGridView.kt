/*
 * Lays out cells on a grid of columns by rows. The cell size is the width left after padding
 * divided by columns. onMeasure makes the height rows times that size, and onDraw paints a rounded
 * square for each entry in cells at its row and column. Setting the fields does not redraw the
 * view; call invalidate, and also requestLayout when rows or columns change.
 */
package com.landevia.todo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A habit's check-in days: one square per date at its (row, column), filled in the habit's colour when checked. */
class HabitCheckInGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    enum class ReportType { WEEK, MONTH, YEAR }

    var reportType: ReportType = ReportType.WEEK
    var startDate: String = ""
    var endDate: String = ""
    var checkedDates: Set<String> = emptySet()
    var color: Int = 0xFF2E8B57.toInt()
    var columns: Int = 7
    var rows: Int = 1
    var cells: List<Pair<String, IntArray>> = emptyList()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rect = RectF()
    private val emptyColor = 0xFFEBEDF0.toInt()
    /**
     * 2 dp: each square is inset by half of this on every side, and it is also the corner radius.
     */
    private val gap get() = 2f * resources.displayMetrics.density

    /**
     * Example: 700 px wide with no padding and 7 columns gives 100 px cells. Columns below 1 are
     * treated as 1.
     */
    private fun cellSize(width: Int) = (width - paddingLeft - paddingRight).toFloat() / columns.coerceAtLeast(1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = (cellSize(width) * rows).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = cellSize(width)
        for ((date, pos) in cells) {
            // pos holds [row, column].
            val left = paddingLeft + pos[1] * size
            val top = paddingTop + pos[0] * size
            rect.set(left + gap / 2, top + gap / 2, left + size - gap / 2, top + size - gap / 2)
            // A square counts as checked when its date string is in checkedDates.
            paint.color = if (date in checkedDates) color else emptyColor
            canvas.drawRoundRect(rect, gap, gap, paint)
        }
    }
}
