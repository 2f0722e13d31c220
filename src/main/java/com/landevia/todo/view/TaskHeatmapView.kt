/*
 * Draws a calendar-style grid of day cells whose fill shows the share of tasks completed that day.
 * onMeasure derives cellSize from the width, columns and rows. onDraw places each entry at its row
 * and column, looks up its counts in dailyCounts and picks one of five palette colours. Each cell
 * can carry a completed/total ratio and has a day-of-month label beneath it. Assigning the public
 * fields doesn't invalidate or relayout the view.
 */
package com.landevia.todo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import com.landevia.todo.R
import com.landevia.todo.theme.ThemeAccentPalette
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TaskHeatmapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val ratioPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val cellRect = RectF()

    var startDate: String = ""
    var endDate: String = ""
    /**
     * Keyed by the same date strings as entries; each pair is (completed, total), and a missing
     * date counts as (0, 0).
     */
    var dailyCounts: Map<String, Pair<Int, Int>> = emptyMap()
    var columns: Int = 7
    var rows: Int = 6
    /**
     * Each IntArray holds the row, then the column. Dates must be zero-padded yyyy-MM-dd for the
     * future test and the day label to work.
     */
    var entries: List<Pair<String, IntArray>> = emptyList()
    private var cellSize = 0f
    private var labelHeight = 0f
    private var topOffset = 0f
    private val emptyColor = 0xFFEBEDF0.toInt()
    /**
     * Built lazily on the first draw from the theme accent; setting it to null makes the next
     * onDraw rebuild it.
     */
    var levelColors: IntArray? = null

    /**
     * Index 0 is the fixed empty grey, 1 and 2 are whitened accent, and 3 and 4 are progressively
     * darkened accent, matching levels 0..4 in onDraw.
     */
    fun buildLevelColors(): IntArray {
        val accent = ThemeAccentPalette.accentColor(context)
        return intArrayOf(
            emptyColor,
            ColorUtils.blendARGB(Color.WHITE, accent, 0.32f),
            ColorUtils.blendARGB(Color.WHITE, accent, 0.52f),
            ColorUtils.blendARGB(accent, ColorUtils.blendARGB(accent, Color.BLACK, 0.35f), 0.38f),
            ColorUtils.blendARGB(accent, Color.BLACK, 0.35f),
        )
    }

    private val dp: Float get() = resources.displayMetrics.density
    private val labelColor: Int get() = context.getColor(R.color.landevia_text_secondary)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (entries.isEmpty()) return

        labelPaint.color = labelColor
        labelPaint.textSize = 11f * dp

        val cornerRadius = (4f * dp).coerceAtMost(cellSize / 5f)
        val smallText = (9f * dp).coerceAtMost(cellSize * 0.4f)
        ratioPaint.textSize = smallText
        valuePaint.textSize = (9f * dp).coerceAtMost(labelHeight * 0.7f)
        valuePaint.color = labelColor
        val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = sdfDate.format(Calendar.getInstance().time)
        val cellTotal = cellSize + labelHeight

        for ((dateStr, pos) in entries) {
            val r = pos[0]
            val c = pos[1]
            val stats = dailyCounts[dateStr] ?: Pair(0, 0)
            val completed = stats.first
            val total = stats.second
            // Comparing strings works as a date test only because both sides are zero-padded
            // yyyy-MM-dd.
            val isFuture = dateStr > today

            // Future days and days without tasks get level 0. Otherwise 3/4 = 0.75 gives level 3,
            // while 0/2 still gives level 1, so any past day with tasks is tinted.
            val level = if (isFuture || total == 0) 0 else {
                val ratio = completed.toFloat() / total
                when {
                    ratio >= 1f -> 4
                    ratio >= 0.75f -> 3
                    ratio >= 0.5f -> 2
                    else -> 1
                }
            }

            levelColors = levelColors ?: buildLevelColors()
            val palette = levelColors!!
            fillPaint.color = palette[level]

            // Each row is a cell plus its label strip tall, so row 2 starts at 2 × (cellSize +
            // labelHeight).
            val left = 0f + c * cellSize
            val top = topOffset + r * cellTotal
            val pad = 1.5f * dp
            cellRect.set(left + pad, top + pad, left + cellSize - pad, top + cellSize - pad)
            canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, fillPaint)

            val cx = left + cellSize / 2f
            // Takes the third dash-separated part as the day; a malformed date gives 0, and then
            // no label is drawn.
            val day = dateStr.split("-").getOrNull(2)?.toIntOrNull() ?: 0
            // The ratio text is left out on cells narrower than 20dp.
            val showRatio = total > 0 && !isFuture && cellSize >= 20f * dp
            if (showRatio) {
                // Fills at level 2 and above get white text; lighter fills use the primary text
                // colour.
                ratioPaint.color = if (level >= 2) Color.WHITE else context.getColor(R.color.landevia_text_primary)
                // Adding a third of the text size to the centre y roughly centres the digits
                // vertically, since y is the text baseline.
                canvas.drawText("$completed/$total", cx, top + cellSize / 2f + ratioPaint.textSize / 3f, ratioPaint)
            }
            if (day > 0) {
                canvas.drawText("$day", cx, top + cellSize + labelHeight / 2f + valuePaint.textSize / 3f, valuePaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        labelHeight = 14f * dp
        val vPad = 0f
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val availCellH = if (rows > 0) (h - vPad) / rows else 0f
        // Each row must hold a cell plus its 14dp label, so the label height is taken off the
        // per-row height.
        val maxCellFromHeight = if (availCellH > 0f && labelHeight > 0f) (availCellH - labelHeight).coerceAtLeast(0f) else availCellH
        // For example, at width 700, height 600, 7 columns, 6 rows and density 1, the per-row
        // height is 100 and the cell cap is 86. So cellSize = min(100, 86) = 86, and the measured
        // height is 6 × 100 = 600. A height spec of size 0 gives cellSize 0 and only the label
        // rows.
        cellSize = if (columns > 0 && rows > 0) (w.toFloat() / columns).coerceAtMost(maxCellFromHeight) else 0f
        topOffset = vPad
        val cellTotal = cellSize + labelHeight
        // The view stays at least 1 pixel tall even with zero rows.
        val totalH = ((rows * cellTotal) + vPad).toInt().coerceAtLeast(1)
        setMeasuredDimension(w, totalH)
    }
}
