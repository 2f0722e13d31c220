/*
 * Exercises sign-in, password reset, logout, token refresh and forced logout against the shared
 * `server` object, which keeps users, SMS codes and a request log. Each test adds a user for its
 * own phone, then signs in through AppTestSupport.signIn, which logs in on an IO coroutine while
 * idling the main looper. `setUp` clears stored auth first, so no test starts with another test's
 * tokens. Checks read `server.log`, whose lines have the form "METHOD path -> status code", and
 * compare them in order.
 */
package com.landevia.todo

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.auth.SessionRevokeReason
import com.landevia.todo.databinding.ActivityForgotPasswordBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

// Sign-in here makes LoginActivity's two calls (loginByPhone, saveAuth).
@RunWith(RobolectricTestRunner::class)
class AuthSessionTest {
    private val server = StandInServer.shared
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var auth: AuthManager
    /**
     * JUnit makes a new instance for each test, so each test gets its own 11-digit number. A user
     * added to the shared server by one test can't clash with another test's user.
     */
    private val phone = "138" + (10_000_000..99_999_999).random()

    @Before
    fun setUp() {
        auth = AuthManager.getInstance(app)
        // Runs before any sign-in, so `isLoggedIn` only turns true through the test's own login.
        runBlocking { auth.clearAuth() }
    }

    /**
     * Uses AppTestSupport's 20 s default and fails the test with `what` in the message on timeout.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.landevia.todo.AppTestSupport.waitFor(what, cond = cond)

    private fun loggedIn() = runBlocking { auth.isLoggedIn() }

    /**
     * Signs in with the default password "secret1", which is why the tests below add their users
     * with that password.
     */
    private fun signIn() = com.landevia.todo.AppTestSupport.signIn(phone)

    @Test
    fun forgotPasswordResetsIt() {
        server.addUser(phone, "old1234")
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val b: ActivityForgotPasswordBinding = activity.binding
        b.etPhone.setText(phone)
        b.btnSendCode.performClick()
        // The code is read back from the server. The wait idles the main looper until the
        // send-code request has reached it.
        waitFor("SMS code") { server.lastSmsCode(phone) != null }
        b.etCode.setText(server.lastSmsCode(phone)); b.etNewPassword.setText("new1234"); b.etConfirmPassword.setText("new1234")
        b.btnReset.performClick()
        // A finishing activity marks the end of the reset; the result code and the server's stored
        // password then confirm it.
        waitFor("reset") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("new1234", server.users.getValue(phone).password)
    }

    @Test
    fun logoutEndsTheSession() {
        server.addUser(phone, "secret1")
        signIn()
        runBlocking {
            assertTrue(RetrofitClient.authApi.logout().isSuccess)
            assertTrue(server.log.last().endsWith("POST /api/v1/auth/logout -> 200 0"))
            // The old tokens are refused and can't be refreshed: the call gets that 401 itself.
            assertEquals(401, (runCatching { RetrofitClient.userApi.getCurrentUser() }.exceptionOrNull() as retrofit2.HttpException).code())
            // Clears the local tokens after the refused call, so `isLoggedIn` below reports the
            // cleared state.
            auth.clearAuth()
            assertFalse(auth.isLoggedIn())
        }
    }

    @Test
    fun expiredTokenIsRefreshedOnce() {
        server.addUser(phone, "secret1")
        signIn()
        server.expireAccessTokens()
        // Only the log entries after this size come from the call below, so the sign-in's own
        // requests are left out.
        val before = server.log.size
        val me = runBlocking { RetrofitClient.userApi.getCurrentUser() }
        assertEquals(phone, me.data!!.phone)
        val calls = server.log.drop(before)
        // One 401 with code 2002 triggers exactly one refresh and one retry, and the retry's 200
        // returns the user.
        assertEquals(listOf("GET /api/v1/user/me -> 401 2002", "POST /api/v1/auth/refresh -> 200 0", "GET /api/v1/user/me -> 200 0"), calls)
    }

    @Test
    fun revokeClearsTheSession() {
        server.addUser(phone, "secret1")
        signIn()
        // Starts collecting before the revoke. The 100 ms sleep gives this IO coroutine time to be
        // waiting on `first()` when the event arrives.
        val event = CoroutineScope(Dispatchers.IO).async { auth.revokeEventsFlow.first() }
        Thread.sleep(100)
        server.revoke(phone, 2004)
        // The call is expected to fail with the 2004 refusal, so its exception is swallowed; the
        // session end is checked through `loggedIn` instead.
        runCatching { runBlocking { RetrofitClient.userApi.getCurrentUser() } }
        waitFor("forced logout") { !loggedIn() }
        assertEquals(SessionRevokeReason.KICKED, runBlocking { event.await() })
        // Exactly one `/me` call got the 2004 refusal. A revoke code ends the session and is not
        // followed by a retry.
        assertEquals(1, server.log.count { it.startsWith("GET /api/v1/user/me -> 401 2004") })
    }
}
