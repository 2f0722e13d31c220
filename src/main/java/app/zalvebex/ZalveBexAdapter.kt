/*
 * Renders one habit statistics row per ZalveBexItem, in a week, month or year layout chosen by the
 * adapter-wide reportType. setDateRange stores the report type and the yyyy-MM-dd start and end
 * strings, then rebinds every row. getItemViewType maps the report type to one of three view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes each
 * holder's views to bindHabitItem. bindHabitItem fills the icon, name and stats, copies the shared
 * range onto the HabitCheckInGridView and computes its rows, columns and each date's (row, column)
 * cell. The range fields must be set before the first bind.
 */
package app.zalvebex

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.theme.ThemeAccentPalette
import com.landevia.todo.databinding.ItemHabitReportBinding
import com.landevia.todo.databinding.ItemHabitReportMonthBinding
import com.landevia.todo.databinding.ItemHabitReportWeekBinding
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.utils.IconParkIcons
import com.landevia.todo.view.HabitCheckInGridView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * With this primary constructor, reportType, startDate and endDate stay unassigned until
 * setDateRange runs.
 */
class ZalveBexAdapter(diffCallback: DiffUtil.ItemCallback<ZalveBexItem>) :
    ListAdapter<ZalveBexItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Every row shares this value. getItemViewType and bindHabitItem both read it, so either
     * throws UninitializedPropertyAccessException if it was never assigned.
     */
    lateinit var reportType: HabitCheckInGridView.ReportType
    /**
     * Both date strings are parsed with the yyyy-MM-dd pattern in bindHabitItem.
     */
    lateinit var startDate: String
    lateinit var endDate: String

    /**
     * This constructor uses the shared DIFF_CALLBACK and fills in the range at once, so rows can
     * bind immediately.
     */
    constructor(reportType: HabitCheckInGridView.ReportType, startDate: String, endDate: String) : this(DIFF_CALLBACK) {
        setDateRange(reportType, startDate, endDate)
    }

    /** A new reportType changes the view type of every row, so all rows are rebound. */
    fun setDateRange(reportType: HabitCheckInGridView.ReportType, startDate: String, endDate: String) {
        this.reportType = reportType
        this.startDate = startDate
        this.endDate = endDate
        notifyDataSetChanged()
    }

    companion object {
        fun bindHabitItem(
            adapter: ZalveBexAdapter,
            ivIcon: ImageView,
            tvName: TextView,
            tvStats: TextView,
            gridView: HabitCheckInGridView,
            context: Context,
            item: ZalveBexItem
        ) {
            // Any exception while parsing the habit's hex colour, such as a malformed string,
            // falls back to the theme's accent colour. The result tints the grid.
            val color = try {
                Color.parseColor(item.habit.colorHex)
            } catch (e: Exception) {
                ThemeAccentPalette.accentColor(context)
            }

            // If looking up the icon resource throws, the generic check icon is shown instead.
            try {
                val iconResId =
                    IconParkIcons.getIconResId(item.habit.iconId)
                ivIcon.setImageResource(iconResId)
            } catch (e: Exception) {
                ivIcon.setImageResource(R.drawable.ic_iconpark_check)
            }
            // Removes any colour filter already on the ImageView, so the icon is drawn with its
            // own colours.
            ivIcon.clearColorFilter()

            tvName.setText(item.habit.name)

            // A NaN rate is shown as 0%. Other rates are truncated, not rounded: 0.666 gives 66%.
            val rateText = if (item.rate.isNaN()) "0%" else "${(item.rate * 100).toInt()}%"
            tvStats.setText("完成数量: ${item.count}\n完成率: $rateText")

            // The range comes from the adapter, not the item, so every row shows the same period.
            val actualReportType = adapter.reportType
            val startDateArg = adapter.startDate
            val endDateArg = adapter.endDate
            val checkedDates: Set<String> = item.checkedDates

            gridView.reportType = actualReportType
            gridView.startDate = startDateArg
            gridView.endDate = endDateArg
            gridView.checkedDates = checkedDates
            gridView.color = color

            // Each call builds its own formatter and calendar. Grid cell keys therefore use the
            // same yyyy-MM-dd pattern as the input strings.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()

            // If either date parses to null, rows, columns and cells keep whatever values the grid
            // already held; only the redraw at the end still happens.
            val startDateObj: Date? = simpleDateFormat.parse(gridView.startDate)
            if (startDateObj != null) {
                val endDateObj: Date? = simpleDateFormat.parse(gridView.endDate)
                if (endDateObj != null) {
                    // Mode 0 is Context.MODE_PRIVATE. The default week start of 2 equals
                    // Calendar.MONDAY.
                    val sharedPreferences = gridView.context.getSharedPreferences("statistics_settings", 0)
                    val weekStart = sharedPreferences.getInt("week_start", 2)
                    val type = gridView.reportType

                    // The branch is chosen by the enum ordinal (0 week, 1 month, 2 year), so
                    // reordering ReportType's constants changes the layout. Any other ordinal
                    // leaves the grid geometry untouched.
                    when (type.ordinal) {
                        0 -> {
                            // WEEK
                            gridView.columns = 7
                            gridView.rows = 1
                            // The week layout always has exactly seven cells counted from
                            // startDate, and endDate is not consulted. Day i goes to row 0, column
                            // i.
                            val list = ArrayList<Pair<String, IntArray>>(7)
                            for (i in 0..6) {
                                val dateStr = simpleDateFormat.format(
                                    calendar.apply {
                                        // The calendar is reset to the start on every pass and
                                        // then advanced i days, so each date is computed from the
                                        // start rather than accumulated.
                                        timeInMillis = startDateObj.time
                                        add(Calendar.DAY_OF_YEAR, i)
                                    }.time
                                )
                                list.add(dateStr to intArrayOf(0, i))
                            }
                            gridView.cells = list
                        }
                        1 -> {
                            // MONTH
                            gridView.columns = 7
                            var maxRow = 0
                            val list = ArrayList<Pair<String, IntArray>>()
                            calendar.time = startDateObj
                            // Empty cells before the first day, relative to the configured week start
                            val startOffset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7

                            // The loop walks from the start to the end date in 86400000 ms steps.
                            // The end bound adds one day so the end date itself is included.
                            var currentTimeMillis = startDateObj.time
                            val endTimeMillis = endDateObj.time
                            while (currentTimeMillis < endTimeMillis + 86400000L) {
                                calendar.setTimeInMillis(currentTimeMillis)
                                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                                // The cell index is the day of month shifted by startOffset. For a
                                // month whose first day is a Wednesday (DAY_OF_WEEK 4) with a
                                // Monday week start (2), the offset is (4-2+7)%7=2. Day 1 lands at
                                // index 2 (row 0, col 2), and day 31 at index 32 (row 4, col 4).
                                val index = dayOfMonth - 1 + startOffset
                                val row = index / 7
                                val col = index % 7
                                maxRow = Math.max(maxRow, row)
                                list.add(simpleDateFormat.format(Date(currentTimeMillis)) to intArrayOf(row, col))
                                currentTimeMillis += 86400000L
                            }
                            // The row count is the deepest row used plus one, so the 31-day
                            // example gives 5 rows. When no dates are added, it is still at least
                            // 1.
                            gridView.rows = (maxRow + 1).coerceAtLeast(1)
                            gridView.cells = list
                        }
                        2 -> {
                            // YEAR
                            gridView.rows = 7
                            // Cells fill column by column, seven rows each. Fifty-three columns
                            // hold 371 cells, enough for a 366-day year.
                            gridView.columns = 53
                            val list = ArrayList<Pair<String, IntArray>>()
                            var currentTimeMillis = startDateObj.time
                            val endTimeMillis = endDateObj.time
                            var index = 0
                            // The end date is included here too, through the one-day margin on the
                            // bound.
                            while (currentTimeMillis < endTimeMillis + 86400000L) {
                                val dateStr = simpleDateFormat.format(Date(currentTimeMillis))
                                // The row comes from the day's position since startDate, not from
                                // its weekday. Index 0 is at (0,0) and index 8 at row 1, column 1.
                                val row = index % 7
                                val col = index / 7
                                list.add(dateStr to intArrayOf(row, col))
                                index++
                                currentTimeMillis += 86400000L
                            }
                            gridView.cells = list
                        }
                    }
                }
            }
            // Rows and columns may have changed, so layout is requested before the grid is redrawn
            // with its new cells.
            gridView.requestLayout()
            gridView.invalidate()
        }

        /**
         * Exposed as a static Java field. This is the callback the secondary constructor passes to
         * ListAdapter.
         */
        @JvmField
        val DIFF_CALLBACK = MultiTypeDiffCallback<ZalveBexItem>(7)
    }

    /**
     * The view type depends only on the adapter's reportType, never on the item, so all rows share
     * one type at a time. Ordinals other than 0 and 1 map to 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when (reportType.ordinal) {
            0 -> 0
            1 -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 0 inflates the week layout into a ContainerViewHolder, 1 the month layout into a
        // RootViewHolder, and any other value the full report layout into a ConstraintViewHolder.
        return when (viewType) {
            0 -> {
                val inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_habit_report_week, parent, false)
                ContainerViewHolder(
                    this,
                    ItemHabitReportWeekBinding.bind(inflate)
                )
            }
            1 -> {
                val inflate2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_habit_report_month, parent, false)
                RootViewHolder(
                    this,
                    ItemHabitReportMonthBinding.bind(inflate2)
                )
            }
            else -> {
                val inflate3 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_habit_report, parent, false)
                ConstraintViewHolder(
                    this,
                    ItemHabitReportBinding.bind(inflate3)
                )
            }
        }
    }

    /**
     * Each holder branch pulls the same icon, name, stats and grid views plus a context, then
     * hands them to bindHabitItem. The holder's parent serves as the adapter that supplies the
     * shared range.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is RootViewHolder -> {
                val ivHabitIcon = holder.binding.ivHabitIcon as ImageView
                val tvHabitName = holder.binding.tvHabitName as TextView
                val tvStats = holder.binding.tvStats as TextView
                val habitCheckInGrid = holder.binding.habitCheckInGrid as HabitCheckInGridView
                val context = holder.binding.root.getContext()
                bindHabitItem(
                    holder.parent,
                    ivHabitIcon,
                    tvHabitName,
                    tvStats,
                    habitCheckInGrid,
                    context,
                    item
                )
            }
            is ContainerViewHolder -> {
                val ivHabitIcon2 = holder.binding.ivHabitIcon as ImageView
                val tvHabitName2 = holder.binding.tvHabitName as TextView
                val tvStats2 = holder.binding.tvStats as TextView
                val habitCheckInGrid2 = holder.binding.habitCheckInGrid as HabitCheckInGridView
                val context2 = holder.binding.root.getContext()
                bindHabitItem(
                    holder.parent,
                    ivHabitIcon2,
                    tvHabitName2,
                    tvStats2,
                    habitCheckInGrid2,
                    context2,
                    item
                )
            }
            is ConstraintViewHolder -> {
                val ivHabitIcon3 = holder.binding.ivHabitIcon as ImageView
                val tvHabitName3 = holder.binding.tvHabitName as TextView
                val tvStats3 = holder.binding.tvStats as TextView
                val habitCheckInGrid3 = holder.binding.habitCheckInGrid as HabitCheckInGridView
                // Only the full report layout's root is cast to ConstraintLayout before its
                // context is read.
                val context3 = (holder.binding.root as ConstraintLayout).getContext()
                bindHabitItem(
                    holder.parent,
                    ivHabitIcon3,
                    tvHabitName3,
                    tvStats3,
                    habitCheckInGrid3,
                    context3,
                    item
                )
            }
        }
    }
}
