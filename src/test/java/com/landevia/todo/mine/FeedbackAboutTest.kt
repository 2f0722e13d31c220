/*
 * Tests two screens opened from the Mine tab with MineSettingsTest's helpers. Feedback sent
 * through the form must reach the user's record on StandInServer.shared. A reply written straight
 * into that record must show in the feedback list and the detail screen. The About screen compares
 * the installed version with the server's latestVersionCode and opens the update link and the
 * legal documents. Each test ends by clearing the login and closing the database.
 */
package com.landevia.todo.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.R
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.legal.LegalDocumentActivity
import com.landevia.todo.mine.MineSettingsTest.Companion.current
import com.landevia.todo.mine.MineSettingsTest.Companion.openFromMine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class FeedbackAboutTest {
    @org.junit.After
    fun close() {
        // withTimeoutOrNull caps clearAuth at 5 seconds, so teardown cannot wait on it forever;
        // its result is dropped.
        runBlocking { kotlinx.coroutines.withTimeoutOrNull(5000) { AuthManager.getInstance(RuntimeEnvironment.getApplication()).clearAuth() } }
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    private val server = StandInServer.shared

    @Test
    fun feedbackIsSentThenListedWithTheReply() {
        val phone = "137" + (10_000_000..99_999_999).random()
        server.addUser(phone, "secret1")
        com.landevia.todo.AppTestSupport.signIn(phone)
        val activity = startMainActivity()
        // This user's server record, read for the sent feedback and written with the reply.
        val me = server.users.values.first { it.phone == phone }
        var screen = openFromMine(activity, R.id.tv_feedback, R.id.nav_feedback).requireView()
        screen.findViewById<EditText>(R.id.et_content)!!.setText("统计页的字太小了")
        screen.findViewById<View>(R.id.btn_submit)!!.performClick()
        // A successful submit returns to nav_mine.
        idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_mine }
        assertEquals("统计页的字太小了", me.feedback.single()["content"])
        // The reply exists only in the server's record, so the list and detail can show it only by
        // fetching it.
        me.feedback.single()["replyContent"] = "下个版本放大"

        screen = openFromMine(activity, R.id.tv_feedback, R.id.nav_feedback).requireView()
        // The toolbar action opens the user's own feedback list.
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_my_feedback, 0)
        idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_my_feedback }
        val list = current(activity).requireView().findViewById<RecyclerView>(R.id.rv_list)!!
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Laid out so getChildAt(0) returns the first row.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("已回复", list.getChildAt(0).findViewById<TextView>(R.id.tv_status)!!.text)
        list.getChildAt(0).performClick()
        idleUntil { tabNavController(activity).currentDestination?.id == R.id.nav_feedback_detail }
        val detail = current(activity).requireView()
        idleUntil { detail.findViewById<TextView>(R.id.tv_reply_content)!!.text.isNotEmpty() }
        assertEquals("下个版本放大", detail.findViewById<TextView>(R.id.tv_reply_content)!!.text)
    }

    @Test
    fun aboutOffersTheNewVersionAndOpensLegalDocuments() {
        // 6 is above the installed code of 5, so the screen offers an update.
        server.latestVersionCode = 6
        val activity = startMainActivity()
        val about = openFromMine(activity, R.id.tv_about, R.id.nav_about).requireView()
        // The installed version is the one the code reports to the server (code 5, "1.05").
        assertEquals(5L, activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode)
        assertEquals("V1.05", about.findViewById<TextView>(R.id.tv_version)!!.text)
        val status = about.findViewById<TextView>(R.id.tv_version_status)!!
        idleUntil { status.text.startsWith("发现") }
        assertEquals("发现 1.6，点击更新", status.text)
        status.performClick()
        // The update intent's data is the server's base URL plus files/app.apk.
        assertEquals(server.baseUrl + "files/app.apk", shadowOf(activity).nextStartedActivity.dataString)

        about.findViewById<View>(R.id.row_third_party)!!.performClick()
        val legal = shadowOf(activity).nextStartedActivity
        // The third-party row starts LegalDocumentActivity with the asset path and title as
        // extras.
        assertEquals("legal/third_party_sharing.html", legal.getStringExtra(LegalDocumentActivity.EXTRA_ASSET_PATH))
        assertEquals("第三方信息共享清单", legal.getStringExtra(LegalDocumentActivity.EXTRA_TITLE))
        val doc = org.robolectric.Robolectric.buildActivity(LegalDocumentActivity::class.java, legal).setup().get()
        assertEquals("第三方信息共享清单", doc.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertEquals("file:///android_asset/legal/third_party_sharing.html", shadowOf(doc.findViewById<android.webkit.WebView>(R.id.web_view)!!).lastLoadedUrl)
        // The shared server's version is set back to 1 so later tests see no update.
        server.latestVersionCode = 1
    }
}
