/*
 * Hosts the share screen and applies the theme before super.onCreate, so the theme is in place
 * before the layout is inflated.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.FragmentTask
import com.landevia.todo.theme.ThemeAccentPalette as ThemeColorUtils

class ShareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeColorUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // The savedInstanceState check keeps the posted task from running again when the activity
        // is recreated; post makes it run after onCreate returns.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_OPEN_REFERRAL_REWARD, false)) {
            findViewById<View>(R.id.nav_host_share)!!.post(FragmentTask(this, 3))
        }
    }

    companion object {
        private const val EXTRA_OPEN_REFERRAL_REWARD = "extra_open_referral_reward"
    }
}
