package com.landevia.todo

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app from its manifest and walks the first start: notice, accent offer, tab shell. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartShowsNoticeThenAccentOfferThenTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is LandeViaApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        printScreen("notice", notice.window!!.decorView)
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val offer = ShadowDialog.getLatestDialog()
        assertTrue(offer !== notice && offer.isShowing)
        // The accent items reuse the dialog's view ids, so the confirm button is found by its type.
        views(offer.window!!.decorView).first { it is MaterialButton }.performClick()
        val splash = activity.binding!!.splashHolder.splashOverlay
        idleUntil { splash.visibility == View.GONE }
        assertEquals(View.GONE, splash.visibility)
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        assertEquals(R.id.nav_home, bar.selectedItemId)
        printScreen("main", activity.window.decorView)
    }

    private fun idle() = idleUntil(300) { false }

    /** Runs the main looper, giving background work (DataStore, Room) time to post back. */
    private fun idleUntil(millis: Long = 3000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Prints the visible texts, which is what the README's start command shows. */
    private fun printScreen(name: String, root: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("[$name] " + texts.joinToString(" | "))
    }
}
