/*
 * Robolectric tests that open the statistics tab of MainActivity and click through its cards,
 * buttons and dialogs, then check where each one leads and what it shows. Each test starts the
 * activity and seeds data, either through AppTestSupport (habits, focus records) or through the
 * shadow usage-stats service in useApps. It then reaches the StatsOverviewFragment with
 * openStatistics and waits on conditions with waitFor or idleUntil before asserting. Dialogs are
 * found by fragment tag through dialog, which waits until the dialog's view has been created.
 * After each test the database is closed through AppTestSupport.
 */
package com.landevia.todo.statistics

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DateRangeDialogFragment
import app.dialog.StatisticsSettingsDialog
import app.lockdown.DateUtils
import app.zalvebex.ZalveBexAdapter
import com.github.mikephil.charting.charts.LineChart
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.views
import com.landevia.todo.AppTestSupport.waitFor
import com.landevia.todo.AppTestSupport.seedFocus
import com.landevia.todo.AppTestSupport.seedHabitCheckedToday
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatsOverviewActionsTest {

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Clicks the statistics tab, runs the looper for 500 ms, then walks two nested
     * NavHostFragments: the outer host's primary fragment holds the tab content host, whose
     * primary fragment must be the StatsOverviewFragment. The !! and the casts throw if navigation
     * has not reached that screen yet.
     */
    private fun openStatistics(activity: MainActivity): StatsOverviewFragment {
        activity.findViewById<View>(R.id.nav_statistics)!!.performClick()
        idleUntil(500)
        val host = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        return (host.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as StatsOverviewFragment
    }

    /** Grants usage access and adds [minutes] of foreground use of each package, ending now. */
    private fun useApps(context: Context, minutes: Int, vararg packages: String) {
        // The shadow AppOpsManager allows usage-stats access for this app's uid, so reading the
        // seeded usage events is not refused.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        val usm = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        // The start lies the given minutes plus one second before now, so the pause falls one
        // second in the past; for example, minutes = 4 puts the resume at now − 241 s and the
        // pause at now − 1 s.
        val t = System.currentTimeMillis() - minutes * 60_000L - 1000
        for (p in packages) {
            // Each package gets exactly one resume/pause pair, so every package shows the same
            // number of minutes.
            usm.addEvent(p, t, UsageEvents.Event.ACTIVITY_RESUMED)
            usm.addEvent(p, t + minutes * 60_000L, UsageEvents.Event.ACTIVITY_PAUSED)
        }
    }

    /**
     * Waits until a fragment with this tag exists and has a view, which means the dialog has been
     * shown and created. The unchecked cast is erased, so a wrong T fails only where the result is
     * used as T.
     */
    private fun <T : DialogFragment> dialog(fm: androidx.fragment.app.FragmentManager, tag: String): T {
        waitFor(tag) { fm.findFragmentByTag(tag)?.view != null }
        @Suppress("UNCHECKED_CAST") return fm.findFragmentByTag(tag) as T
    }

    @Test
    fun habitCardOpensTheHabitDetailAndItsBackButtonReturns() {
        val activity = startMainActivity()
        seedHabitCheckedToday("Run")
        val overview = openStatistics(activity)
        overview.requireView().findViewById<View>(R.id.card_habit)!!.performClick()
        val nav = tabNavController(activity)
        waitFor("habit detail") { nav.currentDestination?.id == R.id.nav_stats_habit_detail }
        // The lambda reads the adapter's currentList again on every call, because that list
        // changes once data is submitted.
        val items = { (activity.findViewById<RecyclerView>(R.id.recycler_zalve_bex)!!.adapter as ZalveBexAdapter).currentList }
        waitFor("week counts") { items().isNotEmpty() }
        // One habit checked today gives exactly one entry, with count 1.
        assertEquals(listOf(1), items().map { it.count })
        // The first ImageButton inside the toolbar is taken as its back button. Pressing it must
        // return the tab controller to the statistics destination.
        views(activity.findViewById(R.id.toolbar)!!).first { it is ImageButton }.performClick()
        idleUntil(500)
        assertEquals(R.id.nav_statistics, nav.currentDestination?.id)
    }

    @Test
    fun appCardOpensTheDaysUsageAndARowOpensItsWeekTrend() {
        val activity = startMainActivity()
        useApps(activity, 4, "com.example.reader")
        openStatistics(activity).requireView().findViewById<View>(R.id.card_app)!!.performClick()
        // The app detail is awaited on the outer nav host's controller, not the tab controller,
        // and the trend dialog is looked up in that host's child fragment manager.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitFor("app detail") { host.navController.currentDestination?.id == R.id.nav_stats_app_detail }
        val list = { activity.findViewById<RecyclerView>(R.id.rv_app_usage) }
        waitFor("usage row") { list()?.getChildAt(0) != null }
        assertEquals(1, list()!!.adapter!!.itemCount)
        list()!!.getChildAt(0).performClick()
        val trend = dialog<DialogFragment>(host.childFragmentManager, "AppUsageWeekTrendDialog")
        val chart = trend.requireView().findViewById<LineChart>(R.id.chart_line)!!
        waitFor("trend data") { chart.data != null }
        // The week trend has seven points with today last. Only today holds the 4 seeded minutes,
        // so the six earlier days are 0.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 4f), chart.data!!.getDataSetByIndex(0).entries.map { it.y })
    }

    @Test
    fun viewAllListsEveryAppOfTheDayAndARowOpensItsWeekTrend() {
        val activity = startMainActivity()
        // Nine packages with 2 minutes each; the test expects the view-all button to appear and
        // the full list to hold all nine.
        useApps(activity, 2, *Array(9) { "com.example.app$it" })
        val overview = openStatistics(activity)
        val viewAll = overview.requireView().findViewById<View>(R.id.btn_app_view_all)!!
        waitFor("view all button") { viewAll.visibility == View.VISIBLE }
        viewAll.performClick()
        val all = dialog<DialogFragment>(overview.childFragmentManager, "AppUsageAllListDialog")
        val rows = all.requireView().findViewById<RecyclerView>(R.id.list_view)!!
        assertEquals(9, rows.adapter!!.itemCount)
        // Robolectric creates no row views until the RecyclerView is measured and laid out. The
        // 1000×4000 layout makes the first row exist so it can be clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 4000)
        rows.getChildAt(0).performClick()
        dialog<DialogFragment>(overview.childFragmentManager, "AppUsageWeekTrendDialog")
    }

    @Test
    fun customRangeKeepsTheLastAllowedDayOfChinaTime() {
        val overview = openStatistics(startMainActivity())
        var end: String? = null
        // Captures the "end" string from the result the dialog sends under the request key
        // "range".
        overview.childFragmentManager.setFragmentResultListener("range", overview) { _, b -> end = b.getString("end") }
        // 01:00 on 10 May in China is still 9 May in UTC.
        val max = java.util.Calendar.getInstance(DateUtils.timeZone).apply { set(2024, 4, 10, 1, 0, 0) }.timeInMillis
        // Start and end are both 2024-05-10 and the maximum is the China-time instant above.
        // Confirming must return the end as "2024-05-10" and not move it back to 9 May.
        DateRangeDialogFragment.newInstance("range", "", "2024-05-10", "2024-05-10", -1L, max).show(overview.childFragmentManager, "range")
        dialog<DialogFragment>(overview.childFragmentManager, "range").requireView().findViewById<View>(R.id.btn_confirm)!!.performClick()
        waitFor("the range") { end != null }
        assertEquals("2024-05-10", end)
    }

    @Test
    fun settingsMenuShowsTheStoredModesAndDoneAppliesTheChoice() {
        val activity = startMainActivity()
        // Immersive mode is stored as off. The open and self-control keys are not written, and the
        // assertion expects them to show as checked.
        activity.getSharedPreferences("statistics_settings", Context.MODE_PRIVATE).edit().putBoolean("mode_immersive", false).commit()
        // One 30-minute focus session starting a minute after today's start; the wait below
        // expects the daily count to include it.
        seedFocus(DateUtils.todayStartMillis() + 60_000, 30)
        val overview = openStatistics(activity)
        waitFor("the open-mode session") { overview.viewModel.dailyFocusCount.value == 1 }
        shadowOf(activity).clickMenuItem(R.id.action_statistics_settings)
        val settings = dialog<StatisticsSettingsDialog>(overview.childFragmentManager, "StatisticsSettingsDialog")
        val box = { id: Int -> settings.requireView().findViewById<CheckBox>(id)!! }
        assertEquals(listOf(true, true, false), listOf(R.id.cb_mode_open, R.id.cb_mode_self_control, R.id.cb_mode_immersive).map { box(it).isChecked })
        box(R.id.cb_mode_open).isChecked = false
        settings.requireView().findViewById<View>(R.id.btn_done)!!.performClick()
        // Unticking open mode and pressing done must drop that session, so the daily count falls
        // from 1 to 0.
        waitFor("open mode left out of the figures") { overview.viewModel.dailyFocusCount.value == 0 }
    }

    @Test
    fun legendButtonListsEverySliceAndTheWeekRangeStepsBack() {
        val activity = startMainActivity()
        val today = DateUtils.todayStartMillis() + 60_000
        // Seven records today, of 1 to 7 minutes, named P1 to P7, plus one 60-minute "Old" record
        // exactly seven days earlier.
        for (i in 1..7) seedFocus(today, i, name = "P$i")
        seedFocus(today - 7 * 86_400_000L, 60, name = "Old")
        val overview = openStatistics(activity)
        val card = overview.requireView().findViewById<View>(R.id.include_focus_distribution)!!
        val more = card.findViewById<View>(R.id.end_button)!!
        waitFor("legend button") { more.visibility == View.VISIBLE }
        more.performClick()
        val legend = dialog<DialogFragment>(overview.childFragmentManager, "FocusDistributionLegendListDialog")
        // The legend dialog must list all seven of today's slices.
        assertEquals(7, legend.requireView().findViewById<RecyclerView>(R.id.rv_legend_all)!!.adapter!!.itemCount)
        legend.dismiss()
        card.findViewById<View>(R.id.btn_distribution_week)!!.performClick()
        val label = card.findViewById<TextView>(R.id.subtitle_view)!!
        // In week mode the subtitle shows a range containing "~"; its text is saved to detect the
        // step back.
        waitFor("week range") { label.text.contains("~") }
        val thisWeek = label.text.toString()
        card.findViewById<View>(R.id.progress_bar)!!.performClick()
        // Clicking progress_bar must change the range label, and the legend button must disappear
        // because that week holds only the "Old" slice.
        waitFor("previous week") { label.text.toString() != thisWeek && more.visibility == View.GONE }
        assertEquals("Old", overview.distributionLegendItems.single().slice.label)
    }

    @Test
    fun startDateDialogLimitsTheCumulativeFocusToDaysFromThePickedDate() {
        val activity = startMainActivity()
        val today = DateUtils.todayStartMillis() + 60_000
        // Today's 30-minute record and a 60-minute record from three days earlier make the
        // cumulative count 2.
        seedFocus(today, 30)
        seedFocus(today - 3 * 86_400_000L, 60)
        val overview = openStatistics(activity)
        val count = overview.requireView().findViewById<TextView>(R.id.tv_focus_cumulative_count)!!
        waitFor("both records") { count.text.toString() == "2" }
        overview.requireView().findViewById<View>(R.id.btn_focus_start_date)!!.performClick()
        val picker = dialog<DialogFragment>(overview.childFragmentManager, "FocusCumulativeStartDateDialog")
        // Saving the picker without changing it is expected to start the count from today, leaving
        // one record of 30 minutes.
        picker.requireView().findViewById<View>(R.id.btn_save)!!.performClick()
        waitFor("today only") { count.text.toString() == "1" }
        assertEquals("30", overview.requireView().findViewById<TextView>(R.id.tv_focus_cumulative_mins)!!.text.toString())
    }
}
