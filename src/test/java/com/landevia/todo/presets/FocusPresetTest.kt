/*
 * Tests the focus-preset list screen reached from the tab NavController: adding the first preset
 * in the edit sheet, the five-preset limit for non-members, editing a preset, and deleting one
 * after a confirmation. `openList` starts MainActivity, navigates to nav_focus_preset and walks
 * two nested NavHostFragments down to the list fragment. The edit sheet is then found by tag in
 * that fragment's parentFragmentManager. The database is closed after each test, and `dao` is read
 * fresh on each access, so the next test opens it on its own application.
 */
package com.landevia.todo.presets

import android.content.DialogInterface
import androidx.navigation.fragment.NavHostFragment
import app.ui.FocusPresetEditFragment
import com.landevia.todo.AppTestSupport.closeDatabase
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.FocusPresetListFragment
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.DialogFocusPresetEditBinding
import com.landevia.todo.databinding.FragmentFocusPresetListBinding
import com.landevia.todo.model.FocusPresetEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FocusPresetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance(app).focusPresetDao()

    @After
    fun close() = closeDatabase()

    private fun openList(): Pair<androidx.navigation.NavController, FocusPresetListFragment> {
        val activity = startMainActivity()
        val nav = tabNavController(activity)
        nav.navigate(R.id.nav_focus_preset)
        // Idles the full 500 ms with no condition, so the navigation is done before the fragments
        // are looked up.
        idleUntil(500)
        // The tab host is the outer host's primary fragment. The preset list is the primary
        // fragment of the tab content host inside it.
        val tabHost = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        val content = tabHost.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment
        return nav to content.childFragmentManager.primaryNavigationFragment as FocusPresetListFragment
    }

    @Test
    fun firstPresetAddedInTheSheetIsSavedPinnedAndListed() {
        val (_, f) = openList()
        val list = FragmentFocusPresetListBinding.bind(f.requireView())
        list.firstView.performClick()
        idleUntil { f.parentFragmentManager.findFragmentByTag("FocusPresetEditDialog") != null }
        val sheet = f.parentFragmentManager.findFragmentByTag("FocusPresetEditDialog") as FocusPresetEditFragment
        val b = DialogFocusPresetEditBinding.bind(sheet.requireView())
        // For the first preset the sheet starts with its home pin already on.
        assertTrue(b.pinToHomeButton.isChecked)
        b.nameInput.setText("Reading")
        b.longDurationCheck.isChecked = true
        // Deleting the 1 of "10" leaves a 0 that the input filter lets through; save refuses it.
        b.loopCountInput.setText("10"); b.loopCountInput.text.delete(0, 1)
        b.btnSave.performClick(); idleUntil(300)
        // The refused save shows the range message and writes nothing.
        assertEquals("请输入1-50的整数", ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { dao.getAllPresets() }.isEmpty())
        b.loopCountInput.setText("3")
        b.btnSave.performClick()
        // The save unpins every preset before pinning the new one, so it waits for the pin.
        idleUntil { runBlocking { dao.getAllPresets() }.singleOrNull()?.showOnHome == true && list.thirdView.adapter!!.itemCount == 1 }
        val saved = runBlocking { dao.getAllPresets() }.single()
        // The test sets only the name, the long-duration check and a loop count of 3. The 45 and 5
        // are what the sheet stores for the other fields with those inputs, and the last value is
        // the pin.
        assertEquals(listOf(45, 3, 5, 1), listOf(saved.focusDuration, saved.loopCount, saved.restInterval, if (saved.showOnHome) 1 else 0))
        assertEquals(1, list.thirdView.adapter!!.itemCount)
    }

    @Test
    fun nonMemberWithFivePresetsIsSentToTheUpgradeScreen() {
        // Five presets are stored before the screen opens, so the add action meets the limit from
        // the start.
        runBlocking { repeat(5) { dao.insert(FocusPresetEntity(name = "P$it", focusDuration = 25, loopCount = 1, restInterval = 0, restPermissionWhitelist = false)) } }
        val (nav, f) = openList()
        FragmentFocusPresetListBinding.bind(f.requireView()).firstView.performClick()
        idleUntil { nav.currentDestination?.id == R.id.nav_member_upgrade }
        assertEquals(R.id.nav_member_upgrade, nav.currentDestination?.id)
        // The redirect happens instead of the sheet, so no edit dialog is left behind.
        assertEquals(null, f.parentFragmentManager.findFragmentByTag("FocusPresetEditDialog"))
    }

    @Test
    fun editingAnUnpinnedPresetKeepsTheHomePinAndTakesADigitTypedInFront() {
        runBlocking {
            dao.insert(FocusPresetEntity(name = "Old", focusDuration = 25, loopCount = 5, restInterval = 5, restPermissionWhitelist = false, createdAt = 1L))
            // Only "Home" is pinned, and it was made after "Old".
            dao.insert(FocusPresetEntity(name = "Home", focusDuration = 25, loopCount = 1, restInterval = 0, restPermissionWhitelist = false, createdAt = 2L, showOnHome = true))
        }
        val (_, f) = openList()
        // Opens the edit sheet for "Old" directly, without going through a list row.
        f.showEditDialog(runBlocking { dao.getAllPresets() }.first { it.name == "Old" })
        idleUntil { f.parentFragmentManager.findFragmentByTag("FocusPresetEditDialog") != null }
        val b = DialogFocusPresetEditBinding.bind((f.parentFragmentManager.findFragmentByTag("FocusPresetEditDialog") as FocusPresetEditFragment).requireView())
        // Puts a 4 in front of the stored 5, giving 45, which is inside the 1–50 range.
        b.loopCountInput.text.insert(0, "4")
        b.btnSave.performClick()
        val presets = { runBlocking { dao.getAllPresets() } }
        idleUntil { presets().first { it.name == "Old" }.loopCount == 45 }
        assertEquals(45, presets().first { it.name == "Old" }.loopCount)
        // Saving an unpinned preset leaves the pin on "Home".
        assertEquals(listOf("Home"), presets().filter { it.showOnHome }.map { it.name })
    }

    @Test
    fun deletingFromTheLongPressMenuAsksFirst() {
        runBlocking { dao.insert(FocusPresetEntity(name = "Gone", focusDuration = 25, loopCount = 1, restInterval = 0, restPermissionWhitelist = false)) }
        val (_, f) = openList()
        val rv = FragmentFocusPresetListBinding.bind(f.requireView()).thirdView
        idleUntil { rv.adapter!!.itemCount == 1 }
        // The RecyclerView needs a layout before it has a child row to long-press.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(0).performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener with the delete item directly, as a tap on that entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_delete))
        idleUntil(300)
        // Picking delete only opens the confirmation, so the preset is still stored.
        assertEquals(1, runBlocking { dao.getAllPresets() }.size)
        // The positive button confirms, and the preset is then removed asynchronously.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { dao.getAllPresets() }.isEmpty() }
        assertTrue(runBlocking { dao.getAllPresets() }.isEmpty())
    }
}
