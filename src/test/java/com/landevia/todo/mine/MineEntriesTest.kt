package com.landevia.todo.mine

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.waitFor
import com.landevia.todo.R
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.mine.MineSettingsTest.Companion.openFromMine
import com.landevia.todo.model.HabitEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineEntriesTest {
    /**
     * One server object shared by every test class, so users added here stay on it across tests,
     * and fields changed here must be put back in teardown.
     */
    private val server = StandInServer.shared

    /**
     * Runs after every test. The 5-second timeout on clearing auth lets teardown finish even if
     * that call never completes, so the next test still starts signed out.
     */
    @After
    fun close() {
        // Restores the version code that theStartOffersANewVersionAndItsDownload raises, so later
        // app starts show no update dialog.
        server.latestVersionCode = 1
        runBlocking { kotlinx.coroutines.withTimeoutOrNull(5000) { AuthManager.getInstance(RuntimeEnvironment.getApplication()).clearAuth() } }
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    companion object {
        /**
         * Also used by ProfileAccountTest; it signs in with the phone and password the server user
         * was created with.
         */
        fun signIn(user: StandInServer.User) = com.landevia.todo.AppTestSupport.signIn(user.phone, user.password)
    }

    /**
     * The random 8-digit suffix keeps phones from different tests apart on the shared server,
     * whose users outlive each test.
     */
    private fun newUser() = server.addUser("135" + (10_000_000..99_999_999).random(), "secret1")

    @Test
    fun theStartOffersANewVersionAndItsDownload() {
        // Must be set before the activity starts, because the update check runs during startup.
        server.latestVersionCode = 6
        val activity = startMainActivity()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("发现新版本", shadowOf(dialog).title)
        // The positive button is expected to start a view intent for the APK path under the
        // server's base URL, and the next assertion reads that intent's data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(200)
        assertEquals(server.baseUrl + "files/app.apk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun clearDataEmptiesTheLocalTablesAfterConfirming() {
        val activity = startMainActivity()
        val db = AppDatabase.getInstance(activity)
        // Seeds a row so the test can see the table go from non-empty to empty.
        runBlocking { db.habitDao().insert(HabitEntity(name = "读书")) }
        activity.findViewById<View>(R.id.nav_mine)!!.performClick()
        idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_mine }
        activity.findViewById<View>(R.id.tv_clear)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clearing runs off the main thread, so the test polls the DAO instead of checking once.
        waitFor("tables cleared") { runBlocking { db.habitDao().getAllHabits() }.isEmpty() }
        assertEquals("已清空本机数据", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackCarriesThePickedImage() {
        val me = newUser()
        signIn(me)
        val activity = startMainActivity()
        val screen = openFromMine(activity, R.id.tv_feedback, R.id.nav_feedback).requireView()
        val images = screen.findViewById<ViewGroup>(R.id.ll_images)!!
        // Child 0 is the tile that launches the image picker. Its click records an
        // activity-for-result that the next line takes back.
        images.getChildAt(0).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val file = File(activity.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picked image travels in ClipData rather than in the intent's data URI. The file is
        // written first so the URI points at real bytes.
        val result = Intent().apply { clipData = ClipData.newRawUri(null, Uri.fromFile(file)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result)
        idleUntil(500)
        // The picker tile plus one thumbnail give two children.
        assertEquals(2, images.childCount)
        screen.findViewById<EditText>(R.id.et_content)!!.setText("截图里的按钮点不动")
        screen.findViewById<View>(R.id.btn_submit)!!.performClick()
        waitFor("feedback sent") { me.feedback.isNotEmpty() }
        // The server records one feedback entry, and its hasImages flag shows the image went with
        // it.
        assertEquals(true, me.feedback.single()["hasImages"])
    }

    @Test
    fun mineTabBadgeClearsOnceTheShareAndLotteryScreensAreSeen() {
        val me = newUser()
        // A second user invited by this one gives the share screen something unseen to report.
        newUser().inviterId = me.id
        signIn(me)
        val activity = startMainActivity()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        // The badge refresh runs when the mine tab resumes logged in; the second visit sees the login state.
        activity.findViewById<View>(R.id.nav_mine)!!.performClick()
        idleUntil(1000)
        activity.findViewById<View>(R.id.nav_home)!!.performClick()
        idleUntil(500)
        activity.findViewById<View>(R.id.nav_mine)!!.performClick()
        // The bottom bar's badge on the mine item is expected to become visible after the second
        // visit.
        waitFor("mine tab badge") { bar.getBadge(R.id.nav_mine)?.isVisible == true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dot_share)!!.visibility)

        activity.findViewById<View>(R.id.card_share)!!.performClick()
        // Opening the share card makes the app send a share-seen fingerprint. The test waits until
        // the server holds exactly the value it expects.
        waitFor("share seen") { me.badge["shareSeenFingerprint"] == "S|inv=1|pc=1" }
        // The tab badge stays for the lottery's unseen result; the share dot is gone.
        val badges = androidx.lifecycle.ViewModelProvider(activity)[com.landevia.todo.viewmodel.MineTabBadgeViewModel::class.java]
        // Reads the activity-scoped badge view model directly, so the share flag can be checked
        // apart from the combined tab badge.
        idleUntil { badges.shareBadge.value == false }
        assertEquals(false, badges.shareBadge.value)
        assertEquals(true, bar.getBadge(R.id.nav_mine)?.isVisible)
        openFromMine(activity, R.id.card_lottery, R.id.nav_lottery_mine_home)
        // Opening the lottery screen clears its unseen result. With the share flag already off,
        // the tab badge then hides.
        waitFor("lottery seen, tab badge gone") { bar.getBadge(R.id.nav_mine)?.isVisible == false }
    }
}
