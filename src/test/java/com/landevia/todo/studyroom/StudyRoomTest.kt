/*
 * End-to-end Robolectric tests of study rooms: creating one, joining by code or by name, the
 * leaderboard, announcements, leaving, kicking a member and dissolving the room. Accounts are
 * added to StandInServer.shared, which all tests share, and are signed in through AppTestSupport.
 * Server-side state is checked through RetrofitClient.studyRoomApi and StudyRoomRepository. The
 * tests drive screens through the tab NavController; screen finds the fragment currently shown in
 * the tab host, and at waits until that fragment matches the expected destination. The repository
 * singleton is cleared before each test, and the database is closed after each one.
 */
package com.landevia.todo.studyroom

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import com.landevia.todo.AppTestSupport
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.views
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.StudyRoomAnnouncementDetailFragment
import com.landevia.todo.StudyRoomDetailFragment
import com.landevia.todo.api.StudyRoomCreateRequestDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.sync.SyncManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import com.landevia.todo.repository.StudyRoomRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class StudyRoomTest {
    private val server = StandInServer.shared
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fixed prefix plus eight random digits. Since the server is shared, each test makes new
     * numbers so accounts from other tests do not get in the way.
     */
    private fun phone() = "139" + (10_000_000..99_999_999).random()

    // the repository keeps the application it was first made with; each test has its own
    @Before
    fun freshRepository() = StudyRoomRepository::class.java.getDeclaredField("INSTANCE").run { isAccessible = true; set(null, null) }

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Shorthand for findViewById that throws a NullPointerException if the id is missing.
     */
    private fun <T : View> View.f(id: Int): T = findViewById<T>(id)!!

    private fun signIn(phone: String) = com.landevia.todo.AppTestSupport.signIn(phone)

    /**
     * Walks the outer nav host's primary fragment, then the tab content host, to the fragment
     * currently on screen; each !! throws if a level is missing.
     */
    private fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.findFragmentById(R.id.tab_content_nav_host)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Waits up to 10 s until the controller's destination is dest and its fragment class matches
     * the fragment actually shown. This ensures the fragment transaction has finished, not only
     * the NavController state. When the ids differ, takeIf yields null and the comparison is
     * false.
     */
    private fun at(activity: MainActivity, dest: Int) = idleUntil(10_000) {
        (tabNavController(activity).currentDestination as? FragmentNavigator.Destination)?.takeIf { it.id == dest }?.className == screen(activity).javaClass.name
    }

    /**
     * Joins the text of every TextView under the fragment's view with "|", so tests can check
     * whether a string appears anywhere on screen.
     */
    private fun text(f: Fragment) = views(f.requireView()).filterIsInstance<TextView>().joinToString("|") { it.text }

    /**
     * Clicks the positive button of the most recent dialog and runs the looper for 1.5 s; the cast
     * throws if that dialog is not an AlertDialog.
     */
    private fun confirm() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idleUntil(1500) }

    private fun openRoom(activity: MainActivity) {
        // With the user already in a room, navigating to the hub is expected to land on the room
        // detail; the method then waits for leaderboard entries to load.
        tabNavController(activity).navigate(R.id.nav_study_room_hub)
        at(activity, R.id.nav_study_room_detail)
        idleUntil(3000) { (screen(activity) as StudyRoomDetailFragment).entries.isNotEmpty() }
    }

    private fun join(activity: MainActivity, search: String, password: String? = null) {
        // The hub is opened with skipMeProbe set to true, and the test then expects to stay on the
        // hub.
        tabNavController(activity).navigate(R.id.nav_study_room_hub, bundleOf("skipMeProbe" to true))
        at(activity, R.id.nav_study_room_hub)
        screen(activity).requireView().f<View>(R.id.btn_join).performClick()
        at(activity, R.id.nav_study_room_join)
        val join = screen(activity).requireView()
        join.f<TextView>(R.id.code_input).text = search
        join.f<View>(R.id.btn_lookup).performClick()
        // A lookup either enables the join button directly or fills room_list with matches, so the
        // wait accepts either result.
        idleUntil(5000) { join.f<View>(R.id.btn_join).isEnabled || (join.f<android.view.ViewGroup>(R.id.room_list).childCount > 0) }
        // When matches are listed, the first one is picked. With no children, getChildAt returns
        // null and nothing is clicked.
        join.f<android.view.ViewGroup>(R.id.room_list).getChildAt(0)?.performClick()
        password?.let { join.f<TextView>(R.id.password_input).text = it }
        join.f<View>(R.id.btn_join).performClick()
        idleUntil(3000)
    }

    @Test
    fun createJoinRankAnnounceKickLeaveDissolve() {
        val owner = phone(); val member = phone()
        // The owner's server sync data gets one focus record of 600 minutes before signing in.
        server.addUser(owner, "secret1").sync["focusRecords"] = mutableListOf(mutableMapOf("durationMinutes" to 600))
        server.addUser(member, "secret1")
        signIn(owner)
        var activity = startMainActivity()
        // create: home's study-room entry -> hub -> eligibility -> create screen -> save -> room detail
        activity.findViewById<View>(R.id.study_room_status)!!.performClick()
        at(activity, R.id.nav_study_room_hub)
        screen(activity).requireView().f<View>(R.id.btn_create).performClick()
        at(activity, R.id.nav_study_room_create)
        val create = screen(activity).requireView()
        create.f<TextView>(R.id.et_name).text = "Night owls"
        create.f<TextView>(R.id.et_intro).text = "Quiet study"
        // Saving goes through the toolbar menu action rather than a button.
        create.f<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        at(activity, R.id.nav_study_room_detail)
        idleUntil(3000) { text(screen(activity)).contains("Night owls") }
        // post an announcement
        (screen(activity) as StudyRoomDetailFragment).openAnnouncement()
        at(activity, R.id.nav_study_room_announcement)
        idleUntil(2000) { screen(activity).requireView().f<View>(R.id.fab_publish).visibility == View.VISIBLE }
        screen(activity).requireView().f<View>(R.id.fab_publish).performClick()
        at(activity, R.id.nav_study_room_announcement_edit)
        screen(activity).requireView().f<TextView>(R.id.et_content).text = "Phones away at 9"
        screen(activity).requireView().f<View>(R.id.btn_publish).performClick()
        at(activity, R.id.nav_study_room_announcement)
        idleUntil(3000) { text(screen(activity)).contains("Phones away at 9") }
        // The owner's activity is finished before the member signs in and a new activity starts.
        activity.finish()

        // the member finds the room by name, joins, focuses and sees both on the leaderboard
        signIn(member)
        activity = startMainActivity()
        join(activity, "Night")
        at(activity, R.id.nav_study_room_detail)
        // A 30-minute focus record that started 30 minutes ago and counts on today.
        AppTestSupport.seedFocus(System.currentTimeMillis() - 1_800_000, 30, source = "focus")
        // one that began yesterday and ran past midnight counts on yesterday
        AppTestSupport.seedFocus(java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() - 1_800_000, 60, source = "focus")
        val detail = screen(activity) as StudyRoomDetailFragment
        // a sync already running when asked for replays afterwards, so pull to refresh until it has run
        repeat(5) {
            if (detail.entries.firstOrNull()?.todayMinutes == 30) return@repeat
            runBlocking { SyncManager.triggerSync() }
            detail.refresh(showLoading = false, reset = true)
            idleUntil(1500) { detail.entries.firstOrNull()?.todayMinutes == 30 }
        }
        // The member's own entry comes first with 30 minutes, and the session that crossed
        // midnight adds nothing to today; the owner shows 0 today.
        assertEquals(listOf(30, 0), detail.entries.map { it.todayMinutes })
        assertTrue(detail.entries[0].self)
        // read the announcement
        detail.openAnnouncement()
        at(activity, R.id.nav_study_room_announcement)
        idleUntil(3000) { (screen(activity).requireView().f<androidx.recyclerview.widget.RecyclerView>(R.id.rv_announcements).adapter?.itemCount ?: 0) > 0 }
        val rv = screen(activity).requireView().f<androidx.recyclerview.widget.RecyclerView>(R.id.rv_announcements)
        // The announcement list is laid out so that its first row exists as a child to click.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.getChildAt(0).performClick()
        at(activity, R.id.nav_study_room_announcement_detail)
        idleUntil(3000) { text(screen(activity)).contains("Phones away at 9") }
        val roomId = (screen(activity) as StudyRoomAnnouncementDetailFragment).requireArguments().getLong("roomId")
        // Opening the detail must mark the single announcement as read on the server.
        assertTrue(runBlocking { RetrofitClient.studyRoomApi.listAnnouncements(roomId).data!!.items.single().read })
        // leave
        tabNavController(activity).popBackStack(R.id.nav_study_room_detail, false)
        at(activity, R.id.nav_study_room_detail)
        (screen(activity) as StudyRoomDetailFragment).binding.toolbar.menu.performIdentifierAction(R.id.action_leave, 0)
        idleUntil(500); confirm()
        idleUntil(3000) { tabNavController(activity).currentDestination?.id == R.id.nav_home }
        // After leaving, getMe returns no room data for the member.
        assertEquals(null, runBlocking { RetrofitClient.studyRoomApi.getMe().data })
        // rejoin, then the owner kicks the member and dissolves the room
        join(activity, "Night")
        at(activity, R.id.nav_study_room_detail)
        activity.finish()
        signIn(owner)
        activity = startMainActivity()
        openRoom(activity)
        var room = screen(activity) as StudyRoomDetailFragment
        idleUntil(3000) { room.entries.size == 2 }
        val rank = room.binding.rvRank
        rank.measure(0, 0); rank.layout(0, 0, 1000, 1000)
        // Long-clicks the row of the entry that is not the owner's own; this assumes the row order
        // matches entries.
        rank.getChildAt(room.entries.indexOfFirst { !it.self }).performLongClick()
        idleUntil(500); confirm()
        // After the kick is confirmed, only the owner's entry is left.
        idleUntil(3000) { room.entries.size == 1 }
        room.binding.toolbar.menu.performIdentifierAction(R.id.action_study_room_dissolve, 0)
        idleUntil(500); confirm()
        idleUntil(3000) { tabNavController(activity).currentDestination?.id == R.id.nav_home }
        // After dissolving, the owner is back on home and getMe returns no room data.
        assertEquals(null, runBlocking { RetrofitClient.studyRoomApi.getMe().data })
    }

    @Test
    fun joiningWithAWrongCodeIsRefused() {
        val member = phone()
        server.addUser(member, "secret1")
        signIn(member)
        val activity = startMainActivity()
        // A code that matches no room must leave the user on the join screen with join disabled
        // and a toast shown.
        join(activity, "000000")
        assertEquals(R.id.nav_study_room_join, tabNavController(activity).currentDestination?.id)
        assertTrue(screen(activity).requireView().f<View>(R.id.btn_join).isEnabled.not())
        assertTrue(ShadowToast.getTextOfLatestToast() != null)
    }

    @Test
    fun publicRoomsAreFoundByName() {
        val owner = phone(); val member = phone()
        server.addUser(owner, "secret1"); server.addUser(member, "secret1")
        signIn(owner)
        // The owner creates the room directly through the repository, and its join code is kept
        // for comparison later.
        val code = runBlocking { StudyRoomRepository.getInstance(app).create(StudyRoomCreateRequestDto("Night owls", null, true, null, null, null, true, true, true, false)) }.room.joinCode
        signIn(member)
        val activity = startMainActivity()
        tabNavController(activity).navigate(R.id.nav_study_room_public)
        at(activity, R.id.nav_study_room_public)
        val search = screen(activity).requireView().f<TextView>(R.id.et_search)
        search.text = "Night"
        // Sends the keyboard's search action, which is how this screen starts a name search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = screen(activity).requireView().f<RecyclerView>(R.id.rv_list)
        idleUntil(5000) { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertTrue(text(screen(activity)).contains("Night owls"))
        idleUntil(1500) // the first (unfiltered) load and the search both end before a row is tapped
        // a row opens the join screen with the room's code filled in (DispatchingClickListener 13)
        list.getChildAt(0).performClick()
        at(activity, R.id.nav_study_room_join)
        val join = screen(activity).requireView()
        // Tapping a search result must open the join screen with that room's join code already in
        // the input.
        assertEquals(code, join.f<TextView>(R.id.code_input).text.toString())
        idleUntil(5000) { join.f<View>(R.id.btn_join).isEnabled }
        join.f<View>(R.id.btn_join).performClick()
        at(activity, R.id.nav_study_room_detail)
        assertEquals(R.id.nav_study_room_detail, tabNavController(activity).currentDestination?.id)
    }
}
