package com.landevia.todo.mine

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.AccountDeletionActivity
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.views
import com.landevia.todo.ProfileFragment
import com.landevia.todo.R
import com.landevia.todo.avatar.AvatarPickerBottomSheet
import com.landevia.todo.mine.MineSettingsTest.Companion.openFromMine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class ProfileAccountTest {
    @org.junit.After
    fun close() {
        kotlinx.coroutines.runBlocking { kotlinx.coroutines.withTimeoutOrNull(5000) { com.landevia.todo.auth.AuthManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearAuth() } }
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    private val server = StandInServer.shared
    /**
     * A new random phone for each test instance, so repeated sign-ins never reuse an account
     * already on the shared server.
     */
    private val phone = "139" + (10_000_000..99_999_999).random()

    private fun signIn() = MineEntriesTest.signIn(server.addUser(phone, "secret1"))

    /** Types [text] into the latest dialog's field and presses its positive button. */
    private fun answerDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Takes the first EditText anywhere in the dialog's decor view, so it works whatever
        // layout the dialog uses.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun nicknameAndAvatarChangeReachTheServer() {
        signIn()
        val activity = startMainActivity()
        val profile = openFromMine(activity, R.id.card_user, R.id.nav_profile_detail) as ProfileFragment
        idleUntil { profile.viewModel.userInfo.value != null }
        // Matches on id instead of phone, because the app may be signed in to another account left
        // by an earlier test.
        val me = server.users.values.first { it.id == profile.viewModel.userInfo.value!!.id }
        profile.requireView().findViewById<View>(R.id.row_nickname)!!.performClick()
        // The nickname row opens a text dialog. Answering it sends the new nickname to the server.
        answerDialog("Mei")
        idleUntil { me.nickname == "Mei" }
        assertEquals("Mei", me.nickname)

        profile.requireView().findViewById<View>(R.id.iv_avatar)!!.performClick()
        idleUntil(500)
        // The avatar tap shows a bottom sheet added to the profile's child fragment manager under
        // the tag avatar_picker.
        val sheet = profile.childFragmentManager.findFragmentByTag("avatar_picker") as AvatarPickerBottomSheet
        val portraits = sheet.requireView().findViewById<RecyclerView>(R.id.rv_portraits)!!
        // Lays the portrait list out by hand so its item views exist and can be clicked.
        portraits.measure(0, 0); portraits.layout(0, 0, 1000, 1000)
        // The portrait at index 6 is expected to save as preset id 7, per the asserts below.
        portraits.getChildAt(6).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_save)!!.performClick()
        // Waits for the app's own copy: a store still under way when the test ends would hang the next sign-in.
        idleUntil { profile.viewModel.userInfo.value?.avatarPresetId == 7 }
        assertEquals(7, me.avatarPresetId)
    }

    @Test
    fun deletionIsRequestedWithTheRightPasswordAndRevoked() {
        signIn()
        val activity = startMainActivity()
        val profile = openFromMine(activity, R.id.card_user, R.id.nav_profile_detail) as ProfileFragment
        idleUntil { profile.viewModel.userInfo.value != null }
        // The account the app is signed in to (the auth singleton outlives a test's application).
        val me = server.users.values.first { it.id == profile.viewModel.userInfo.value!!.id }
        profile.requireView().findViewById<View>(R.id.btn_delete_account)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AccountDeletionActivity::class.java.name, intent.component!!.className)
        // Starts the deletion activity from the captured intent instead of letting the app launch
        // it, because Robolectric only records started activities.
        val deletion = Robolectric.buildActivity(AccountDeletionActivity::class.java, intent).setup().get()
        deletion.findViewById<View>(R.id.button)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        answerDialog("wrong")
        // A wrong password shows the toast checked here and leaves no deletion request on the
        // server.
        idleUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(me.deletionRequestedAt)

        // Keeps the refused dialog so the wait below can tell the new password prompt apart from
        // it.
        val refused = ShadowDialog.getLatestDialog()
        deletion.findViewById<View>(R.id.button)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog() !== refused }
        answerDialog("secret1")
        // A longer wait, because the request goes through the server before the field is set.
        idleUntil(10000) { me.deletionRequestedAt != null }
        assertNotNull(me.deletionRequestedAt)

        // Fetches the deletion status on purpose instead of waiting for the screen to do it.
        profile.viewModel.checkDeletionStatus()
        idleUntil { profile.viewModel.deletionStatus.value != null }
        // The deadline the server sends is read as the date 30 days on, not the fallback text.
        val deadline = java.time.Instant.ofEpochMilli(me.deletionRequestedAt!! + 30 * 86_400_000L).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString()
        assertEquals(deadline, profile.viewModel.deletionStatus.value!!.formattedDeadline)
        // With a request pending, the same button revokes instead. A wrong password leaves the
        // request in place.
        profile.requireView().findViewById<View>(R.id.btn_delete_account)!!.performClick()
        answerDialog("wrong")
        idleUntil(1000)
        assertNotNull(me.deletionRequestedAt)
        profile.requireView().findViewById<View>(R.id.btn_delete_account)!!.performClick()
        answerDialog("secret1")
        // The right password revokes the request, and the server clears its timestamp.
        idleUntil(10000) { me.deletionRequestedAt == null }
        assertNull(me.deletionRequestedAt)
    }
}
