/*
 * Checks settings screens reached from the mine tab: the theme mode and accent picker, and the
 * daily summary switch with its alarm. The companion holds the navigation helpers that other test
 * classes import. openFromMine taps the bottom-bar item, waits for the mine destination, taps a
 * row and waits for the target destination. current then digs the visible fragment out of two
 * nested nav hosts. Teardown clears auth, with a timeout, and closes the database.
 */
package com.landevia.todo.mine

import android.app.AlarmManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.views
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.data.ThemeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineSettingsTest {
    @org.junit.After
    fun close() {
        kotlinx.coroutines.runBlocking { kotlinx.coroutines.withTimeoutOrNull(5000) { com.landevia.todo.auth.AuthManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearAuth() } }
        com.landevia.todo.AppTestSupport.closeDatabase()
    }


    companion object {
        /**
         * The activity's nav host holds a tab host fragment, whose own tab_content_nav_host holds
         * the screen. Each level's primary navigation fragment is the visible one. Either `!!`
         * throws if the app is between destinations.
         */
        fun current(activity: MainActivity): Fragment {
            val tabHost = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment!!
            return (tabHost.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment!!
        }

        /** Opens the mine tab from the bottom bar and taps the row with [rowId]. */
        fun openFromMine(activity: MainActivity, rowId: Int, destination: Int): Fragment {
            // The mine tab must be current before the row is clicked, because the row only exists
            // in the mine screen's view.
            activity.findViewById<View>(R.id.nav_mine)!!.performClick()
            idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_mine }
            activity.findViewById<View>(rowId)!!.performClick()
            idleUntil { tabNavController(activity).currentDestination?.id == destination }
            // Fails here with the actual destination if the row opened somewhere else or nothing
            // at all.
            assertEquals(destination, tabNavController(activity).currentDestination?.id)
            return current(activity)
        }
    }

    @Test
    fun themeModeStaysLightWithoutMembershipAndAnAccentIsPicked() {
        val activity = startMainActivity()
        val settings = openFromMine(activity, R.id.tv_theme_settings, R.id.nav_theme_settings)
        idleUntil(1000)
        // Picking dark without membership is expected to leave the stored mode at light, with the
        // light radio still checked.
        settings.requireView().findViewById<RadioButton>(R.id.radio_dark)!!.performClick()
        idleUntil(500)
        assertEquals("light", ThemeSettings.getThemeMode(activity))
        assertTrue(settings.requireView().findViewById<RadioButton>(R.id.radio_light)!!.isChecked)

        settings.requireView().findViewById<View>(R.id.card_accent_pick)!!.performClick()
        idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_theme_accent_pick }
        val grid = current(activity).requireView().findViewById<RecyclerView>(R.id.recycler_accents)!!
        // Robolectric does not lay views out on its own, so the grid is measured and laid out by
        // hand to make it create item views.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        val ocean = views(grid).filterIsInstance<TextView>().first { it.text == activity.getString(R.string.theme_accent_ocean) }
        // The label itself may not be clickable. This climbs parents from the text until it
        // reaches the grid's direct child, the item view, and clicks that.
        generateSequence(ocean as View) { it.parent as? View }.first { it.parent === grid }.performClick()
        idleUntil { ThemeSettings.getAccentPaletteId(activity) == "ocean" }
        assertEquals("ocean", ThemeSettings.getAccentPaletteId(activity))
    }

    @Test
    fun dailySummarySwitchSetsAndCancelsItsAlarm() {
        val activity = startMainActivity()
        val fragment = openFromMine(activity, R.id.tv_notification_settings, R.id.nav_notification_settings) as com.landevia.todo.NotificationSettingsFragment
        val alarms = shadowOf(fragment.viewModel.getApplication<android.app.Application>().getSystemService(AlarmManager::class.java))
        // Keeps only alarms whose PendingIntent targets a class ending in DailySummaryReceiver, so
        // other alarms the app sets do not count.
        fun summaryAlarms() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className?.endsWith("DailySummaryReceiver") == true }
        val switch = fragment.requireView().findViewById<SwitchCompat>(R.id.switch_daily_summary)!!
        idleUntil(500)
        // Setting isChecked fires the switch's change listener, just as a tap would.
        switch.isChecked = false
        // Turning it off must both cancel the alarm and store the setting off before the test goes
        // on.
        idleUntil { summaryAlarms().isEmpty() && !NotificationSettings.isDailySummaryEnabled(activity) }
        assertTrue(summaryAlarms().isEmpty())
        switch.isChecked = true
        idleUntil { summaryAlarms().isNotEmpty() }
        // Turning it back on must leave exactly one summary alarm, not a duplicate next to an old
        // one.
        assertEquals(1, summaryAlarms().size)
        assertTrue(NotificationSettings.isDailySummaryEnabled(activity))
    }
}
