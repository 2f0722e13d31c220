package com.landevia.todo.points

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.landevia.todo.AppTestSupport
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class PointsScreensTest {
    private val server = StandInServer.shared
    private val phone = "139" + (10_000_000..99_999_999).random()
    /**
     * Set in setup. remakesAMissedChallengeDay replaces it with a freshly started activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun signIn() {
        server.addUser(phone, "secret1")
        AppTestSupport.signIn(phone)
        activity = AppTestSupport.startMainActivity()
    }

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Navigates the tab nav controller directly, then idles 500 ms so the new fragment exists
     * before current() reads it.
     */
    private fun open(dest: Int, args: android.os.Bundle? = null): Fragment {
        val nav = AppTestSupport.tabNavController(activity)
        nav.navigate(dest, args)
        AppTestSupport.idleUntil(500)
        return current()
    }

    private fun current(): Fragment {
        // The same two-level nav host walk as in the other tests. Both `!!` throw if a level has
        // no primary fragment yet.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        return host.childFragmentManager.findFragmentById(R.id.tab_content_nav_host)!!.childFragmentManager.primaryNavigationFragment!!
    }

    private fun text(f: Fragment, id: Int) = text(f.requireView(), id)
    private fun text(v: android.view.View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun exchangesJadeForALotteryTicket() {
        server.addJade(phone, 25)
        val f = open(R.id.nav_jade_detail)
        // Waits for both the loaded balance and the exchange button, which only appears once the
        // data has arrived.
        AppTestSupport.idleUntil { text(f, R.id.tv_jade_balance) == "25" && AppTestSupport.views(f.requireView()).any { it.id == R.id.btn_exchange } }
        AppTestSupport.views(f.requireView()).first { it.id == R.id.btn_exchange }.performClick()
        AppTestSupport.idleUntil(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // One exchange takes the balance from 25 to 15, and the server holds exactly one ticket
        // for the phone.
        AppTestSupport.idleUntil { text(f, R.id.tv_jade_balance) == "15" }
        assertEquals("15", text(f, R.id.tv_jade_balance))
        assertEquals(1, server.users.getValue(phone).tickets.size)
    }

    @Test
    fun weChatPurchaseStaysUnpaid() {
        val f = open(R.id.nav_member_upgrade)
        val tiers = f.requireView().findViewById<android.view.ViewGroup>(R.id.pay_tier_container)!!
        AppTestSupport.idleUntil { tiers.childCount > 0 }
        // Tapping the first price tier asks for confirmation before the WeChat payment starts.
        tiers.getChildAt(0).performClick()
        AppTestSupport.idleUntil(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("支付未完成（错误码 -1）", ShadowToast.getTextOfLatestToast())
        assertTrue(server.log.any { it.startsWith("prepay month for $phone: unpaid") })
        assertFalse(runBlocking { AuthManager.getInstance(activity).isMemberActiveFromCache() })
    }

    @Test
    fun claimsAReferralChestForAnUnlockCard() {
        val me = server.users.getValue(phone)
        // An invitee of this user makes a referral chest available to claim.
        server.addUser("137" + (10_000_000..99_999_999).random(), "secret1").inviterId = me.id
        val f = open(R.id.nav_referral_reward)
        val chests = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_chests)!!
        AppTestSupport.idleUntil { chests.childCount > 0 }
        chests.getChildAt(0).performClick()
        AppTestSupport.idleUntil(200)
        // Picking the unlock card in the chest dialog claims it. The server's free unlock count is
        // then expected to be 2.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.card_unlock)!!.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, me.unlockFree)
    }

    @Test
    fun winShippingFormRefusesAnEmptyAddress() {
        // The server keeps this same map. Because it changes the map in place, the test can read
        // the new status and address from it later.
        val win = mutableMapOf<String, Any?>("id" to 77L, "fulfillmentStatus" to "PENDING")
        server.users.getValue(phone).wins += win
        val f = open(R.id.nav_lottery_win_shipping, androidx.core.os.bundleOf("winnerId" to 77L))
        val v = f.requireView()
        v.findViewById<TextView>(R.id.et_recipient_name)!!.text = "张三"
        v.findViewById<TextView>(R.id.et_recipient_phone)!!.text = "13800000000"
        // With the address empty, submitting shows the toast at once and sends nothing to the
        // server.
        v.findViewById<Button>(R.id.btn_submit)!!.performClick()
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast())
        v.findViewById<TextView>(R.id.et_shipping_address)!!.text = "北京市某路1号"
        v.findViewById<Button>(R.id.btn_submit)!!.performClick()
        // Once the address is filled in, the server marks the win as ADDRESS_SUBMITTED and stores
        // the address text.
        AppTestSupport.idleUntil { win["fulfillmentStatus"] == "ADDRESS_SUBMITTED" }
        assertEquals("北京市某路1号", win["shippingAddress"])
    }

    @Test
    fun registersAndChecksInToTheHomeChallenge() {
        val root = activity.window.decorView
        // A lambda, so each poll looks the button up again in the decor view and finds it even if
        // the home screen rebuilt it.
        val register = { root.findViewById<Button>(R.id.btn_register)!! }
        AppTestSupport.idleUntil { register().visibility == android.view.View.VISIBLE && register().text == "立即报名" }
        register().performClick()
        AppTestSupport.idleUntil(200)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val checkin = { root.findViewById<Button>(R.id.btn_checkin)!! }
        // Check-in only becomes visible and enabled after registration is confirmed.
        AppTestSupport.idleUntil { checkin().visibility == android.view.View.VISIBLE && checkin().isEnabled }
        checkin().performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "打卡成功！" }
        // The server keys check-ins by the date in the Asia/Shanghai zone. Exactly one key is
        // expected.
        assertEquals(java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString(), server.users.getValue(phone).checkins.keys.single())
        AppTestSupport.idleUntil { checkin().text == "今日已打卡" }
        // After checking in, the button shows the already-checked-in text and is disabled.
        assertFalse(checkin().isEnabled)
    }

    @Test
    fun pointsDetailListsTheCloudEvents() {
        server.addPoints(server.users.getValue(phone), 5, "DAILY_LOGIN")
        val f = open(R.id.nav_points_detail)
        val list = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.points_list)!!
        AppTestSupport.idleUntil { list.childCount > 0 }
        // A DAILY_LOGIN event of 5 points is listed with its localized description and a +5
        // change.
        assertEquals("每日登录", list.getChildAt(0).findViewById<TextView>(R.id.tv_event_desc)!!.text.toString())
        assertEquals("+5", list.getChildAt(0).findViewById<TextView>(R.id.tv_points_change)!!.text.toString())
    }

    @Test
    fun lotteryWinOpensTheShippingForm() {
        // A physical prize still waiting for its address, so its status shows as awaiting shipping
        // details.
        server.users.getValue(phone).wins += mutableMapOf<String, Any?>("id" to 78L, "prizeType" to "PHYSICAL",
            "fulfillmentStatus" to "PENDING_CLAIM", "drawTitle" to "本月抽奖", "tierName" to "一等奖", "ticketNo" to "T1")
        val f = open(R.id.nav_lottery_mine)
        val tabs = f.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_lottery)!!
        // Tab 1 holds the wins list, which loads once the tab is selected.
        tabs.getTabAt(1)!!.select()
        val wins = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_wins)!!
        AppTestSupport.idleUntil { wins.childCount > 0 }
        assertEquals("待填写收货信息", wins.getChildAt(0).findViewById<TextView>(R.id.tv_fulfillment_status)!!.text.toString())
        wins.getChildAt(0).performClick()
        AppTestSupport.idleUntil(300)
        assertEquals(R.id.nav_lottery_win_shipping, AppTestSupport.tabNavController(activity).currentDestination!!.id)
    }

    @Test
    fun lotteryOverviewOpensTheEmptyHistory() {
        val f = open(R.id.nav_lottery_mine)
        val overview = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_overview)!!
        AppTestSupport.idleUntil { overview.childCount > 0 }
        // The first overview row's history button opens the history screen, which shows its empty
        // label because this user has no past draws.
        overview.getChildAt(0).findViewById<TextView>(R.id.btn_lottery_history)!!.performClick()
        AppTestSupport.idleUntil(300)
        assertEquals(R.id.nav_lottery_history, AppTestSupport.tabNavController(activity).currentDestination!!.id)
        assertEquals(android.view.View.VISIBLE, current().requireView().findViewById<TextView>(R.id.tv_empty_history)!!.visibility)
    }

    @Test
    fun mineTabShowsTheFreeCardsAndOpensTheLotteryTickets() {
        val me = server.users.getValue(phone)
        me.unlockFree = 2
        // Encodes the current month as year × 100 + month, the way the tickets' month field is
        // built.
        val ym = java.time.LocalDate.now().let { it.year * 100 + it.monthValue }
        me.tickets += mapOf("exchangeId" to 5L, "ticketNo" to "T5", "createdAt" to System.currentTimeMillis(), "month" to ym)
        // A ticket for a month long past lands in the collapsed past section, so the expand label
        // counts 1.
        me.tickets += mapOf("exchangeId" to 6L, "ticketNo" to "T6", "createdAt" to 0L, "month" to 202001)
        activity.findViewById<android.view.View>(R.id.nav_mine)!!.performClick()
        // The free unlock count of 2 set above shows in the card counts text.
        AppTestSupport.idleUntil { activity.findViewById<TextView>(R.id.tv_card_counts)?.text == "解锁卡 2 张 · 延时卡 1 张" }
        assertEquals("解锁卡 2 张 · 延时卡 1 张", activity.findViewById<TextView>(R.id.tv_card_counts)!!.text.toString())
        activity.findViewById<android.view.View>(R.id.card_lottery)!!.performClick()
        AppTestSupport.idleUntil { current() is com.landevia.todo.LotteryMineFragment }
        val f = current()
        val tickets = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_tickets)!!
        AppTestSupport.idleUntil { tickets.childCount > 0 }
        assertTrue(text(tickets.getChildAt(0), R.id.tv_ticket_no).contains("T5"))
        val past = f.requireView().findViewById<TextView>(R.id.btn_toggle_past_tickets)!!
        assertEquals(activity.getString(R.string.lottery_tickets_expand_past, 1), past.text.toString())
        past.performClick()
        // Tapping the expand label shows the past tickets list.
        assertEquals(android.view.View.VISIBLE, f.requireView().findViewById<android.view.View>(R.id.rv_tickets_past)!!.visibility)
    }

    @Test
    fun pointsAndJadeMenusShowTheirRules() {
        // Pairs each screen with its toolbar rules action and runs the same open, show and dismiss
        // steps for both.
        for ((dest, item) in listOf(R.id.nav_points_detail to R.id.action_points_rules, R.id.nav_jade_detail to R.id.action_jade_rules)) {
            val f = open(dest)
            // Fires the toolbar menu item directly, with no need for the overflow menu to be
            // shown.
            f.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(item, 0)
            AppTestSupport.idleUntil(300)
            val dialog = ShadowDialog.getLatestDialog()
            if (dest == R.id.nav_points_detail)
                // Only the points rules dialog is checked for its earn text. Both dialogs must
                // close when confirmed.
                assertEquals(activity.getString(R.string.points_rules_earn), dialog.findViewById<TextView>(R.id.tv_rules_earn)!!.text.toString())
            dialog.findViewById<Button>(R.id.btn_confirm)!!.performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun remakesAMissedChallengeDay() {
        val me = server.users.getValue(phone)
        // Grants points before the missed day is made up, so the balance can pay for it.
        server.addPoints(me, 60, "DAILY_LOGIN")
        // Registers through the API directly for challenge 1, then restarts the activity so the
        // home screen loads in the registered state.
        runBlocking { RetrofitClient.challengeApi.register(com.landevia.todo.api.RegisterRequest(1L)) }
        activity.finish()
        activity = AppTestSupport.startMainActivity()
        val grid = { activity.window.decorView.findViewById<android.view.ViewGroup>(R.id.calendar_grid)!! }
        val missed = { AppTestSupport.views(grid()).firstOrNull { it.id == R.id.tv_remake_hint && it.visibility == android.view.View.VISIBLE } }
        // unfold the whole 21 days
        AppTestSupport.idleUntil { grid().childCount > 0 }
        activity.findViewById<android.view.View>(R.id.tv_progress_summary)!!.performClick()
        // The remake hint only shows on missed days. The test waits for the first visible one.
        AppTestSupport.idleUntil { missed() != null }
        (missed()!!.parent as android.view.View).performClick()
        AppTestSupport.idleUntil(200)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "补卡成功！" }
        assertEquals(1, me.checkins.size)
        // One check-in is recorded, and the balance ends at 20 after the 60 granted above.
        assertEquals(20, me.points)
    }
}
