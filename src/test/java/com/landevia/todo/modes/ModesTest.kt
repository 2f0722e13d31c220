/*
 * Drives the focus-mode screens: choosing a mode behind the overlay permission, the entertainment
 * quota and its reminders, and the whitelist with its app selector. Each test opens the mode
 * selection screen by navigating the tab controller, then moves between screens by clicking bound
 * views. It locates the current screen with the same two-level nav host walk used in the mine
 * tests. Results are checked in shared preferences and in the database DAOs, with Robolectric's
 * package manager and settings shadows standing in for installed apps and the overlay permission.
 * Teardown only closes the database.
 */
package com.landevia.todo.modes

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.AppSelectorFragment
import com.landevia.todo.WhitelistFragment
import com.landevia.todo.databinding.FragmentAppSelectorBinding
import com.landevia.todo.databinding.FragmentWhitelistBinding
import org.robolectric.shadows.ShadowDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.dialog.PermissionGuideDialogFragment
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.EntertainmentQuotaFragment
import com.landevia.todo.MainActivity
import com.landevia.todo.ModeSelectionFragment
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.FragmentEntertainmentQuotaBinding
import com.landevia.todo.databinding.FragmentModeSelectionBinding
import com.landevia.todo.model.AppUsageStatsEntity
import com.landevia.todo.utils.SelfControlQuota
import com.landevia.todo.viewmodel.AppRestrictionViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ModesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the preferences again after the app has written them.
     */
    private val modePrefs get() = app.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE)

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Walks the activity's nav host to the tab host, then the tab content host, and takes the
     * primary fragment at each level.
     */
    private fun current(activity: MainActivity): Fragment {
        val host = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        return (host.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
    }

    /** The home tab's mode entry navigates here (HomeClickListener action 1). */
    private fun openModes(): Pair<MainActivity, ModeSelectionFragment> {
        val activity = startMainActivity()
        // Navigates straight to the destination rather than tapping the home tab's entry to get
        // there.
        tabNavController(activity).navigate(R.id.nav_mode_selection)
        idleUntil(500)
        return activity to current(activity) as ModeSelectionFragment
    }

    @Test
    fun studyModeNeedsTheOverlayPermissionThenIsChosen() {
        val (_, f) = openModes()
        val menu = FragmentModeSelectionBinding.bind(f.requireView()).modeMenuContent
        // Normal mode is the one selected at first.
        assertTrue(menu.radioNormal.isSelected)

        menu.optionStudyLayout.performClick()
        idleUntil(300)
        // Without overlay permission, choosing study mode shows the permission guide instead of
        // switching. The stored current_mode is still 0.
        val guide = f.parentFragmentManager.findFragmentByTag("PermissionGuideDialog") as PermissionGuideDialogFragment
        assertEquals(0, modePrefs.getInt("current_mode", 0))

        // Grants the overlay permission before confirming, so the guide's confirm button finds it
        // granted and completes the switch.
        ShadowSettings.setCanDrawOverlays(true)
        guide.dialog!!.findViewById<android.view.View>(R.id.btn_confirm)!!.performClick()
        idleUntil(300)
        // current_mode becomes 1 and the study radio is selected.
        assertEquals(1, modePrefs.getInt("current_mode", 0))
        assertTrue(menu.radioStudy.isSelected)
    }

    @Test
    fun quotaSetOnItsScreenCountsDownByTodaysNonWhitelistUsage() {
        val (activity, f) = openModes()
        FragmentModeSelectionBinding.bind(f.requireView()).modeMenuContent.quotaManagerLayout.performClick()
        idleUntil(500)
        val quota = current(activity) as EntertainmentQuotaFragment
        // The 60-minute preset is stored as blacklist_shared_limit. The default of 30 passed here
        // only applies if nothing was written.
        FragmentEntertainmentQuotaBinding.bind(quota.requireView()).btnPreset60.performClick()
        val limitMin = app.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE).getInt("blacklist_shared_limit", 30)
        assertEquals(60, limitMin)

        val today = LocalDate.now().toString()
        runBlocking {
            val db = AppDatabase.getInstance(app)
            // listType 0 is the whitelist, as the other tests confirm by reading it back with
            // getByListType(0).
            db.appRestrictionDao().insertOrUpdate(com.landevia.todo.model.AppRestrictionEntity(packageName = "org.books", appName = "Books", listType = 0))
            db.appUsageStatsDao().rows.insert(AppUsageStatsEntity(packageName = "org.games", date = today, usageTimeMs = 10 * 60_000L))
            db.appUsageStatsDao().rows.insert(AppUsageStatsEntity(packageName = "org.books", date = today, usageTimeMs = 25 * 60_000L))
            // Worked example: 60 minutes of quota minus 10 minutes of non-whitelisted usage leaves
            // 50 minutes. The 25 minutes on the whitelisted package are not counted.
            assertEquals(50 * 60_000L, limitMin * 60_000L - SelfControlQuota.todayNonWhitelistUsageMs(app, today))
        }
    }

    @Test
    fun selectedAppIsSavedToTheWhitelistAndCountedAgainstTheNonMemberCap() {
        val c = ComponentName("org.books", "org.books.Main")
        // Registers a launcher activity so the package manager reports the package as a launchable
        // app for the loader to find.
        shadowOf(app.packageManager).addActivityIfNotPresent(c)
        shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (activity, f) = openModes()
        // The app selector's view model: third-party apps load into the list its first tab shows.
        val vm = ViewModelProvider(activity)[AppRestrictionViewModel::class.java]
        vm.loadThirdPartyApps()
        // The view model's systemApps list is what the loaded apps are checked in.
        idleUntil { vm.systemApps.value?.any { it.packageName == "org.books" } == true }
        vm.updateWhitelistState(setOf("org.books"))
        // Starts at -1 so the wait can tell when the callback has reported a count.
        var added = -1
        vm.addSelectedToWhitelist { added = it }
        idleUntil { added >= 0 }
        // The callback reports one app added, and the database then holds exactly that package on
        // list type 0.
        assertEquals(1, added)
        assertEquals(listOf("org.books"), runBlocking { AppDatabase.getInstance(app).appRestrictionDao().getByListType(0).map { it.packageName } })

        // Calling onResume directly makes the screen reload the whitelist count without navigating
        // away and back.
        f.onResume()
        val count = FragmentModeSelectionBinding.bind(f.requireView()).modeMenuContent.whitelistCount
        // Shows one whitelisted app out of the cap of five.
        idleUntil { count.text.toString() == "1/5" }
        assertEquals("1/5", count.text.toString())
    }

    private fun rowsOf(rv: RecyclerView): List<android.view.View> {
        // A 1000×2000 layout is meant to bind every row. The `!!` then throws if a position has no
        // bound holder.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun whitelistAddsAppsThroughTheSelectorAndRemovesThem() {
        listOf("org.books", "org.notes").forEach { pkg ->
            val c = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(c)
            shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val (activity, f) = openModes()
        FragmentModeSelectionBinding.bind(f.requireView()).modeMenuContent.whitelistManagerLayout.performClick()
        idleUntil(500)
        val wl = FragmentWhitelistBinding.bind((current(activity) as WhitelistFragment).requireView())
        // The whitelist starts empty, so its empty state shows before anything is added.
        idleUntil { wl.llEmptyState.visibility == View.VISIBLE }
        wl.fabAdd.performClick()
        idleUntil(500)
        val selector = current(activity) as AppSelectorFragment
        val sb = FragmentAppSelectorBinding.bind(selector.requireView())
        // Both registered launcher apps appear in the selector.
        idleUntil { selector.adapter.itemCount == 2 }
        rowsOf(sb.rvApps).first { it.requireViewById<TextView>(R.id.tv_package_name).text == "org.books" }.performClick()
        idleUntil(300)
        assertEquals("已选择: 1", sb.tvSelectedCount.text.toString())
        // Switching to the second tab and back reloads the first tab's list. The test waits for
        // both apps again before going on.
        sb.tabLayout.getTabAt(1)!!.select()
        sb.tabLayout.getTabAt(0)!!.select()
        idleUntil { selector.adapter.itemCount == 2 }
        // Clicking this button returns to the whitelist screen, which then holds the one app
        // chosen above.
        sb.btnSelectAll.performClick()
        idleUntil { current(activity) is WhitelistFragment }

        val list = FragmentWhitelistBinding.bind(current(activity).requireView())
        idleUntil { list.rvApps.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, list.llEmptyState.visibility)
        rowsOf(list.rvApps).single().requireViewById<View>(R.id.btn_remove).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { list.llEmptyState.visibility == View.VISIBLE }
        // The row is gone from the database as well as from the list.
        assertEquals(0, runBlocking { AppDatabase.getInstance(app).appRestrictionDao().getByListType(0).size })
        // Outside selection mode, back leaves the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil(300)
        assertTrue(current(activity) is ModeSelectionFragment)
    }

    @Test
    fun quotaScreenListsPresetCountdownsAndAddsTogglesAndDeletesOwnOnes() {
        val (activity, f) = openModes()
        FragmentModeSelectionBinding.bind(f.requireView()).modeMenuContent.quotaManagerLayout.performClick()
        idleUntil(500)
        val qb = FragmentEntertainmentQuotaBinding.bind(current(activity).requireView())
        // Preset reminder rows are built when the screen loads. The wait makes sure they exist
        // before a custom one is added.
        idleUntil { qb.llPresetReminders.childCount > 0 }
        val dao = AppDatabase.getInstance(app).blacklistReminderDao()
        qb.btnAddCustomReminder.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_minutes)!!.setText("7")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { qb.llCustomReminders.childCount == 1 }
        val row = qb.llCustomReminders.getChildAt(0)
        // Entering 7 in the dialog gives one custom row labelled in minutes.
        assertEquals("7分钟", row.requireViewById<TextView>(R.id.tv_reminder_text).text.toString())
        // Records the checkbox state first, so the toggle can be checked whichever way it starts.
        val checked = row.requireViewById<CheckBox>(R.id.cb_reminder).isChecked
        row.requireViewById<CheckBox>(R.id.cb_reminder).performClick()
        // The click flips the stored isEnabled for the 7-minute reminder to the opposite of the
        // recorded state.
        idleUntil { runBlocking { dao.findByMinutes(7) }?.isEnabled == !checked }
        row.requireViewById<View>(R.id.btn_delete).performClick()
        idleUntil { qb.llCustomReminders.childCount == 0 }
        // Deleting removes both the row and the database entry.
        assertEquals(null, runBlocking { dao.findByMinutes(7) })
    }
}
