/*
 * Backs the statistics screen by holding summary counters, labels, chart data and the
 * focus-distribution result as LiveData pairs, each a public mutable holder plus a read-only view.
 * The focus-distribution date window comes from distributionRange, selectedDate and the optional
 * custom bounds through getSelectedDateRange, and the shift and range setters then call
 * loadFocusDistribution. Task-detail loads take a number from requestCounter, so only the newest
 * request may publish its result or clear the loading flag. Settings such as the week start day
 * and cumulative start date are read from the "statistics_settings" preferences each time they are
 * needed.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.R
import com.landevia.todo.repository.StatisticsPageRepository
import com.landevia.todo.statistics.FocusDistributionRange
import com.landevia.todo.statistics.TimeRange
import app.lockdown.DateUtils
import app.model.wrapper.FocusDistributionUiState
import state.PomodoroChartData
import state.TaskDetail
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Statistics Screen ViewModel */
class StatisticsViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    /**
     * Gets its own formatter in the same pattern and time zone as the rest of this class, so date
     * strings passed to it match those built here.
     */
    val statisticsRepository: StatisticsPageRepository = StatisticsPageRepository(
        database.habitDao(), database.todoInstanceDao(), database.lockdownRecordDao(),
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
    )

    /**
     * Splits whole minutes into hours and remainder to pick a string resource. For example, 125
     * gives h=2, m=5 and the hour-minute form, 120 gives the hour-only form, and 45 gives the
     * minute-only form.
     */
    fun formatDuration(application: Application, minutes: Int): String {
        val h = minutes / 60
        val m = minutes % 60
        return when {
            h > 0 && m > 0 -> application.getString(R.string.focus_distribution_duration_hm, h, m)
            h > 0 -> application.getString(R.string.focus_distribution_duration_h, h)
            else -> application.getString(R.string.focus_distribution_duration_m, m)
        }
    }

    /**
     * Returns the first and last day, as yyyy-MM-dd, of the month that is offset months from now.
     * The day is reset to 1 after the month shift, so a day clamped by the shift has no effect.
     * getActualMaximum then gives 28, 29, 30 or 31 for the end.
     */
    fun monthRange(offset: Int): Pair<String, String> {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
        val cal = Calendar.getInstance(DateUtils.timeZone).apply { add(Calendar.MONTH, offset) }
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val start = sdf.format(cal.time)
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        val end = sdf.format(cal.time)
        return Pair(start, end)
    }

    /**
     * Same as monthRange but for a whole year: January 1 to December 31 of the current year plus
     * offset.
     */
    fun yearRange(offset: Int): Pair<String, String> {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
        val cal = Calendar.getInstance(DateUtils.timeZone).apply { add(Calendar.YEAR, offset) }
        cal.set(Calendar.MONTH, Calendar.JANUARY)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val start = sdf.format(cal.time)
        cal.set(Calendar.MONTH, Calendar.DECEMBER)
        cal.set(Calendar.DAY_OF_MONTH, 31)
        val end = sdf.format(cal.time)
        return Pair(start, end)
    }

    // Time Range
    val mutableTimeRange = MutableLiveData(TimeRange.DAY)
    val timeRange: LiveData<TimeRange> = mutableTimeRange

    // ===== Summary 1st row =====
    val mutableDailyFocusCount = MutableLiveData(0)
    val dailyFocusCount: LiveData<Int> = mutableDailyFocusCount

    val mutableStreakCount = MutableLiveData(0)
    val streakCount: LiveData<Int> = mutableStreakCount

    val mutableAverageFocus = MutableLiveData(0.0)
    val averageFocus: LiveData<Double> = mutableAverageFocus

    val mutableCompletedCount = MutableLiveData(0)
    val completedCount: LiveData<Int> = mutableCompletedCount

    val mutablePomodoroCount = MutableLiveData(0)
    val pomodoroCount: LiveData<Int> = mutablePomodoroCount

    val mutableSelectedLabel = MutableLiveData("")
    val selectedLabel: LiveData<String> = mutableSelectedLabel
    val mutableCumulativeStartLabel = MutableLiveData("")
    /**
     * Despite its name, the label is backed by mutableCumulativeStartLabel, so writes must go to
     * that holder.
     */
    val rangeLabel: LiveData<String> = mutableCumulativeStartLabel
    var pendingLabel: String = ""

    // ===== Summary 2nd row =====
    val mutableTaskProgress = MutableLiveData("0/0")
    val taskProgress: LiveData<String> = mutableTaskProgress

    val mutableMonthProgress = MutableLiveData("0/0")
    val monthProgress: LiveData<String> = mutableMonthProgress

    // ============================================================
    // Focus Distribution
    // ============================================================

    // Task details
    val mutableTaskDetails = MutableLiveData<FocusDistributionUiState?>()
    val taskDetails: LiveData<FocusDistributionUiState?> = mutableTaskDetails
    val mutableHeadline = MutableLiveData("0条逾期")
    val mutableSubheadline = MutableLiveData("连续0天")

    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }

    // Focus Distribution
    val mutableDailyFocus = MutableLiveData<PomodoroChartData>()
    val dailyFocus: LiveData<PomodoroChartData> = mutableDailyFocus
    val mutableFocusDistribution = MutableLiveData<TaskDetail?>()
    val focusDistribution: LiveData<TaskDetail?> = mutableFocusDistribution
    val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading
    /**
     * Generation number for task-detail loads. Each new load increments it, and a finishing load
     * compares its own number to the current value to tell whether it has been superseded.
     */
    private val requestCounter = AtomicInteger(0)

    // Date range selection
    var distributionRange: FocusDistributionRange = FocusDistributionRange.DAY
    /**
     * Captured once, when the ViewModel is built, so it does not roll over at midnight while the
     * ViewModel is alive.
     */
    var selectedDate: String = dateFormat.format(Date())
    var customStartDate: String? = null
    var customEndDate: String? = null

    init {
        mutableSelectedLabel.value = selectedDate
    }

    /** Loads task detail data; results of superseded requests are dropped */
    suspend fun runTaskDetailLoad(
        currentRequest: Int,
        startDate: String,
        endDate: String
    ) {
        // postValue is used because this suspend function may run off the main thread. An
        // exception from the repository still passes through the finally block and then
        // propagates.
        try {
            val (summary, focusByLabel) = statisticsRepository.getTaskDetailPageData(startDate, endDate)

            if (currentRequest == requestCounter.get()) {
                mutableFocusDistribution.postValue(TaskDetail(summary, focusByLabel))
            }
        } finally {
            // Only the newest request clears the flag, so an older load finishing late cannot hide
            // the spinner of a newer one.
            if (currentRequest == requestCounter.get()) {
                mutableLoading.postValue(false)
            }
        }
    }

    fun loadTaskDetailForMonth(monthOffset: Int) {
        // The counter is incremented before loading is shown, which makes any load already running
        // stale from this point on.
        val currentRequest = requestCounter.incrementAndGet()
        mutableLoading.postValue(true)
        loadTaskDetailForMonth(monthOffset, currentRequest)
    }

    fun setCustomDistributionRange(start: String, end: String) {
        customStartDate = start
        customEndDate = end
        // The custom bounds are stored before the mode switch so that getSelectedDateRange sees
        // them when the load runs.
        distributionRange = FocusDistributionRange.CUSTOM
        loadFocusDistribution()
    }

    /**
     * Re-read from preferences on every access. It gives an empty string when no date has been
     * saved.
     */
    val focusCumulativeStartDate: String
        get() = getApplication<Application>().getSharedPreferences("statistics_settings", Context.MODE_PRIVATE)
            .getString("focus_cumulative_start_date", "") ?: ""

    fun setFocusCumulativeStartDate(date: String) {
        // apply updates the in-memory preferences at once and writes to disk later, so
        // loadAllSummaries already sees the new value.
        getApplication<Application>().getSharedPreferences("statistics_settings", Context.MODE_PRIVATE).edit()
            .putString("focus_cumulative_start_date", date).apply()
        loadAllSummaries()
    }

    fun resetFocusCumulativeStartDate() {
        getApplication<Application>().getSharedPreferences("statistics_settings", Context.MODE_PRIVATE).edit()
            .remove("focus_cumulative_start_date").apply()
        loadAllSummaries()
    }

    /** Get date range from selected date/range mode */
    fun getSelectedDateRange(): Pair<String, String> {
        val sdf = dateFormat
        val today = sdf.format(Date())

        // The ranges rely on yyyy-MM-dd strings sorting in date order, so minOf and the
        // comparisons here pick the earlier day without parsing.
        return when (distributionRange) {
            FocusDistributionRange.DAY -> {
                // Day mode: start = end = selectedDate, cap at today
                val start = minOf(selectedDate, today)
                Pair(start, start)
            }
            FocusDistributionRange.WEEK -> {
                // Week mode: week containing selectedDate, starting on the configured week start day, end capped at today
                val cal = Calendar.getInstance(DateUtils.timeZone)
                val parsed = sdf.parse(selectedDate)
                cal.time = parsed ?: Date()
                val ctx = getApplication<Application>()
                val ws = ctx.getSharedPreferences("statistics_settings", Context.MODE_PRIVATE).getInt("week_start", Calendar.MONDAY)
                val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
                // Counts back to the configured first day of the week. For example, a Wednesday
                // (4) with a Monday start (2) gives (4-2+7)%7=2, so the week starts two days
                // earlier and ends six days after that. If the week starts on the selected
                // weekday, the result is 0.
                val daysToStart = (dayOfWeek - ws + 7) % 7
                cal.add(Calendar.DAY_OF_YEAR, -daysToStart)
                val start = sdf.format(cal.time)
                cal.add(Calendar.DAY_OF_YEAR, 6)
                val end = sdf.format(cal.time)
                Pair(start, minOf(end, sdf.format(Date())))
            }
            FocusDistributionRange.MONTH -> {
                // Month mode: 1st to last day of selectedDate's month, end capped at today
                val cal = Calendar.getInstance(DateUtils.timeZone)
                val parsed = sdf.parse(selectedDate)
                cal.time = parsed ?: Date()
                cal.set(Calendar.DAY_OF_MONTH, 1)
                val start = sdf.format(cal.time)
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                // The end is capped at today, so the current month is reported only up to today.
                Pair(start, minOf(sdf.format(cal.time), sdf.format(Date())))
            }
            FocusDistributionRange.CUSTOM -> {
                // A missing bound defaults to today. If the start is after the capped end, the
                // pair is swapped: a start of the 10th and an end of the 3rd gives (3rd, 10th).
                val s = customStartDate ?: today
                val e = minOf(customEndDate ?: today, today)
                if (s <= e) Pair(s, e) else Pair(e, s)
            }
        }
    }

    /** Set distribution date range and load data */
    @JvmName("applyDistributionRange")
    fun setDistributionRange(range: FocusDistributionRange) {
        distributionRange = range
        // Leaving custom mode drops the stored bounds, so returning to custom later needs new
        // dates from setCustomDistributionRange.
        if (range != FocusDistributionRange.CUSTOM) {
            customStartDate = null
            customEndDate = null
        }
        loadFocusDistribution()
    }

    /** Moves selectedDate by the given number of days, never past today */
    fun shiftByDays(days: Int) {
        // Only moves selectedDate and does not reload. Callers such as shiftByRange trigger the
        // load.
        val cal = Calendar.getInstance(DateUtils.timeZone)
        val sdf = dateFormat
        cal.time = sdf.parse(selectedDate) ?: Date()
        cal.add(Calendar.DAY_OF_YEAR, days)
        val today = sdf.format(Date())
        val target = sdf.format(cal.time)
        // A shift past today lands on today instead of a future day.
        selectedDate = if (target > today) today else target
    }

    fun shiftByRange(units: Int) {
        when (distributionRange) {
            FocusDistributionRange.DAY -> shiftByDays(units)
            // A week step is seven days, so selectedDate keeps its weekday and
            // getSelectedDateRange puts it in the adjacent week.
            FocusDistributionRange.WEEK -> shiftByDays(units * 7)
            FocusDistributionRange.MONTH -> {
                val cal = Calendar.getInstance(DateUtils.timeZone)
                val sdf = dateFormat
                cal.time = sdf.parse(selectedDate) ?: Date()
                // Calendar clamps the day to the target month's length, so moving one month from
                // the 31st lands on that month's last day. The result is then capped at today as
                // in shiftByDays.
                cal.add(Calendar.MONTH, units)
                val today = sdf.format(Date())
                val target = sdf.format(cal.time)
                selectedDate = if (target > today) today else target
            }
            // Custom ranges have no unit to step by, so this returns early and skips the reload
            // below.
            FocusDistributionRange.CUSTOM -> return
        }
        loadFocusDistribution()
    }

}
