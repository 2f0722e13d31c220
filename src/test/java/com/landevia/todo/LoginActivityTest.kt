/*
 * Exercises LoginActivity's register and password-login modes through its view binding, against
 * the shared StandInServer. The login and register helpers fill and submit the form as a user
 * would. Tests then poll until the activity finishes or a given toast shows, and check both
 * AuthManager and the server's users. setUp clears stored auth so every test starts signed out.
 */
package com.landevia.todo

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.ActivityLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = StandInServer.shared
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var auth: AuthManager
    private val phone = "138" + (10_000_000..99_999_999).random()

    @Before
    fun setUp() {
        auth = AuthManager.getInstance(app)
        runBlocking { auth.clearAuth() }
    }

    private fun waitFor(what: String, cond: () -> Boolean) = com.landevia.todo.AppTestSupport.waitFor(what, cond = cond)

    private fun loggedIn() = runBlocking { auth.isLoggedIn() }
    /**
     * Only calls setText; it lets field entry read as typing.
     */
    private fun TextView.type(s: String) { setText(s) }

    private fun login(password: String): Activity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = activity.binding
        b.cbTermsLogin.isChecked = true
        b.etPhone.type(phone); b.etPassword.type(password)
        b.btnLogin.performClick()
        return activity
    }

    /**
     * The code function maps the real SMS code to the one that gets typed, so a test can enter a
     * wrong one; both the activity and the binding come back for checks.
     */
    private fun register(code: (String) -> String): Pair<LoginActivity, ActivityLoginBinding> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = activity.binding
        b.tvSwitchMode.performClick()
        b.cbTermsRegister.isChecked = true
        b.etPhone.type(phone)
        b.btnSendCode.performClick()
        // The !! on lastSmsCode relies on this wait: the code-sent toast is taken as the sign that
        // the server holds a code.
        waitFor("SMS code") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        b.etCode.type(code(server.lastSmsCode(phone)!!)); b.etPasswordRegister.type("secret1")
        b.btnRegister.performClick()
        return activity to b
    }

    @Test
    fun registerWithPhoneAndSmsCode() {
        val (activity, _) = register { it }
        waitFor("registration") { activity.isFinishing }
        assertTrue(loggedIn())
        assertEquals("secret1", server.users.getValue(phone).password)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        // Always types a different code: 000000 becomes 111111, and any other code becomes 000000.
        val (activity, b) = register { if (it == "000000") "111111" else "000000" }
        // The code-sent toast comes first; the refusal replaces it once the register call returns.
        waitFor("refusal") { !activity.isRegistering && ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // A refused code leaves no trace: the activity does not finish, no session is stored and
        // no user exists on the server.
        assertFalse(activity.isFinishing || loggedIn() || phone in server.users)
        // The register button is usable again after the refusal.
        assertTrue(b.btnRegister.isEnabled)
    }

    @Test
    fun loginWithPassword() {
        server.addUser(phone, "secret1")
        val activity = login("secret1")
        waitFor("login") { activity.isFinishing }
        assertTrue(loggedIn())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongPasswordIsRefused() {
        server.addUser(phone, "secret1")
        val activity = login("wrong12")
        // Only the toast signals the failed login; the next line confirms that no session was
        // stored.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertFalse(activity.isFinishing || loggedIn())
    }
}
