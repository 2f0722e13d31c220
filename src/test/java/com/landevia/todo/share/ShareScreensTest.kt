/*
 * Exercises the invite and referral screens against the shared StandInServer, with a signed-in
 * user whose server record the tests can read and change directly. Before each test a new user
 * with a random phone number is registered and signed in, and MainActivity is started. current()
 * resolves whichever fragment the inner tab host shows, so a test can navigate and then inspect
 * the new screen. The outcomes are checked on the server user's fields, on view visibility and
 * text, and on the latest toast or dialog.
 */
package com.landevia.todo.share

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.AppTestSupport
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.ShareActivity
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class ShareScreensTest {
    /**
     * One server object is shared by every test, so state persists between them, and a random
     * phone number keeps each test's users apart.
     */
    private val server = StandInServer.shared
    private val phone = "136" + (10_000_000..99_999_999).random()
    private lateinit var me: StandInServer.User
    private lateinit var activity: MainActivity

    @Before
    fun signIn() {
        me = server.addUser(phone, "secret1")
        AppTestSupport.signIn(phone)
        activity = AppTestSupport.startMainActivity()
    }

    @After
    fun close() = AppTestSupport.closeDatabase()

    /**
     * Idles first, so a navigation triggered just before has replaced the primary fragment before
     * it is read.
     */
    private fun current(): Fragment {
        AppTestSupport.idleUntil(500)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        return host.childFragmentManager.findFragmentById(R.id.tab_content_nav_host)!!.childFragmentManager.primaryNavigationFragment!!
    }

    private fun openShare(): View {
        AppTestSupport.tabNavController(activity).navigate(R.id.nav_share)
        val v = current().requireView()
        // The invite code shown equals me.inviteCode only after the profile has loaded, so later
        // steps can count on that data being on screen.
        AppTestSupport.waitFor("invite code") { v.findViewById<TextView>(R.id.tv_invite_code)!!.text == me.inviteCode }
        return v
    }

    @Test
    fun bindsAnInviterByCode() {
        val inviter = server.addUser("135" + (10_000_000..99_999_999).random(), "secret1")
        val v = openShare()
        // The code is padded with spaces, and binding still succeeds, so the input is trimmed
        // before it is compared.
        v.findViewById<EditText>(R.id.inviter_input)!!.setText(" ${inviter.inviteCode} ")
        v.findViewById<View>(R.id.btn_bind_inviter)!!.performClick()
        AppTestSupport.waitFor("confirm dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.waitFor("inviter input hidden") { v.findViewById<View>(R.id.layout_inviter)!!.visibility == View.GONE }
        // me.inviterId is read from the server's own user record, so this confirms the request
        // reached the server and not just the UI.
        assertEquals(inviter.id, me.inviterId)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesAnEmptyOrOwnCode() {
        val v = openShare()
        // The input is still empty, so the bind is refused with a toast and no dialog.
        v.findViewById<View>(R.id.btn_bind_inviter)!!.performClick()
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.inviter_input)!!.setText(me.inviteCode)
        v.findViewById<View>(R.id.btn_bind_inviter)!!.performClick()
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast())
        // Neither refusal reached the server, since inviterId is still unset.
        assertEquals(null, me.inviterId)
    }

    @Test
    fun listsInvitationsAndClaimedRewards() {
        // Setting inviterId on the server record is what makes this friend show up in my
        // invitation list.
        val friend = server.addUser("134" + (10_000_000..99_999_999).random(), "secret1").also { it.inviterId = me.id }
        // Marks the friend's reward as claimed with the card type "UNLOCK_CARD", which the history
        // row shows as the card's display name followed by the nickname.
        me.claimedChests[friend.id] = "UNLOCK_CARD"
        openShare().findViewById<View>(R.id.btn_invitation_records)!!.performClick()
        val records = current().requireView().findViewById<RecyclerView>(R.id.rv_invitations)!!
        AppTestSupport.waitFor("invitation row") { records.childCount == 1 }
        assertEquals(friend.nickname, records.getChildAt(0).findViewById<TextView>(R.id.tv_nickname)!!.text)
        // The row is dated when the code was bound (today), not 1970.
        assertEquals(java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault()).format(java.util.Date()), records.getChildAt(0).findViewById<TextView>(R.id.tv_date)!!.text.toString().take(10))

        AppTestSupport.tabNavController(activity).navigate(R.id.nav_referral_reward)
        // History is opened through the toolbar menu action, just as a tap on the menu item would.
        current().requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_history, 0)
        val history = current().requireView()
        val rows = history.findViewById<RecyclerView>(R.id.rv_history)!!
        AppTestSupport.waitFor("claimed row") { rows.childCount == 1 }
        assertEquals("解锁卡 · ${friend.nickname}", rows.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text)
        history.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        // The second history tab has no entries, so its empty-state view is shown.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.tv_empty)!!.visibility)
    }

    @Test
    fun shareActivityOpensTheReferralRewards() {
        // With this extra set, ShareActivity is expected to start on the standalone referral
        // reward destination instead of its usual start screen.
        val intent = Intent(activity, ShareActivity::class.java).putExtra("extra_open_referral_reward", true)
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        AppTestSupport.idleUntil(500)
        val nav = (share.supportFragmentManager.findFragmentById(R.id.nav_host_share) as NavHostFragment).navController
        assertEquals(R.id.nav_referral_reward_standalone, nav.currentDestination?.id)
    }
}
