/*
 * Shows a header and a seven-column grid of day cells. refresh rebuilds the cells from
 * selectedDate and isExpanded. Tapping a cell moves the selection and notifies the listener.
 * Tapping the header flips isExpanded and animates the view's height between two and seven rows;
 * toggleExpanded does not call refresh itself.
 */
package com.landevia.todo.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.lockdown.DateUtils
import calendar.CalendarRunnable
import java.util.Calendar

/** Month calendar (weeks from Monday) that collapses to the selected day's week; a tap selects a day. */
class CollapsibleCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * One row is 40 dp in pixels; the header and every week row use this height.
     */
    private val rowPx = (40 * resources.displayMetrics.density).toInt()
    private val header = TextView(context).apply { gravity = Gravity.CENTER; setOnClickListener { toggleExpanded() } }
    private val grid = GridLayout(context).apply { columnCount = 7 }
    private var listener: ((Long) -> Unit)? = null
    var selectedDate = DateUtils.today()
        private set
    var isExpanded = false
    /**
     * The header plus one week.
     */
    val collapsedHeightPx get() = rowPx * 2
    /**
     * The header plus six weeks, the most a month can span when weeks start on Monday.
     */
    val expandedHeightPx get() = rowPx * 7
    /**
     * Follows the animated height frame by frame.
     */
    var currentHeightPx = 0
    var lastLayoutTimeMs = 0L
    val layoutThrottleMs = 16L

    init {
        orientation = VERTICAL
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, rowPx))
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The view starts collapsed, showing today's week.
        refresh()
    }

    fun setOnDateSelectedListener(l: (Long) -> Unit) { listener = l }

    /**
     * Stored as the start of the day so it matches the cell values that refresh compares against.
     */
    fun setSelectedDate(date: Long) { selectedDate = DateUtils.startOfDay(date); refresh() }

    fun toggleExpanded() {
        isExpanded = !isExpanded
        if (isExpanded) animateHeight(collapsedHeightPx, expandedHeightPx) else animateHeight(expandedHeightPx, collapsedHeightPx)
        // Posted while the 200 ms animation is running; CalendarRunnable receives this view and 5.
        postDelayed(CalendarRunnable(this, 5), 100)
    }

    fun animateHeight(from: Int, to: Int) {
        ValueAnimator.ofInt(from, to).apply {
            duration = 200
            // Writes layoutParams on every frame, so the view must already have layout params (be
            // added to a parent).
            addUpdateListener { layoutParams.height = it.animatedValue as Int; currentHeightPx = layoutParams.height; requestLayout() }
        }.start()
    }

    /** Shows the selected month's days, or only the selected week when collapsed. */
    fun refresh() {
        val cal = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = selectedDate }
        header.text = "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH) + 1}月"
        grid.removeAllViews()
        // Expanded starts from the 1st of the month, collapsed from the selected day. cal is
        // changed here, which is why the month is read again from selectedDate below.
        val first = if (isExpanded) DateUtils.startOfDay(cal.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis) else selectedDate
        // Moves back weekday(first) − 1 days to the start of that week.
        var day = DateUtils.addDays(first, 1 - DateUtils.weekday(first))
        val month = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = selectedDate }.get(Calendar.MONTH)
        // Always lays out one week. When expanded, it keeps adding weeks while the next day is
        // still in the month, giving 4 to 6 rows.
        do {
            for (i in 0 until 7) {
                val d = day
                val c = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = d }
                // Each cell has zero width and column weight 1, so the seven cells share the row
                // equally.
                grid.addView(TextView(context).apply {
                    text = c.get(Calendar.DAY_OF_MONTH).toString()
                    gravity = Gravity.CENTER
                    // Days from the neighbouring months are dimmed.
                    alpha = if (c.get(Calendar.MONTH) == month) 1f else 0.4f
                    if (d == selectedDate) setTypeface(null, Typeface.BOLD)
                    // The cell selects its own day and rebuilds the grid, then calls the listener.
                    setOnClickListener { setSelectedDate(d); listener?.invoke(d) }
                }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0; height = rowPx })
                day = DateUtils.addDays(day, 1)
            }
            val c = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = day }
        } while (isExpanded && c.get(Calendar.MONTH) == month)
    }
}
