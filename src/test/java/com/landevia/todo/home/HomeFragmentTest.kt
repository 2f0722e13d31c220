package com.landevia.todo.home

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.landevia.todo.HomeFragment
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.FocusPresetEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    @Test
    fun showsThePresetPinnedOnHome() {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        runBlocking {
            db.focusPresetDao().insert(FocusPresetEntity(name = "Read", focusDuration = 25, loopCount = 1, restInterval = 5, restPermissionWhitelist = false))
            db.focusPresetDao().insert(FocusPresetEntity(name = "Deep work", focusDuration = 50, loopCount = 1, restInterval = 5, restPermissionWhitelist = false, showOnHome = true))
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals("Deep work", fragment.binding.presetName.text.toString())
        assertEquals(50, fragment.focusPreset?.focusDuration)
    }
}
