/*
 * Gates start-up on consent. onCreate checks the stored flag; without it a non-cancelable notice
 * keeps coming back until the user agrees or disagrees. After consent, the one-time theme-offer
 * flag decides whether MainStartupRunnable code 1 (the palette offer) or code 2 (hide the splash
 * and run the post-consent start-up) is posted. Posting on the root view runs the work after the
 * current layout pass. runPostConsentInit checks the version, starts the schedule lock and syncs
 * for signed-in users.
 */
package com.landevia.todo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.ActivityMainBinding
import com.landevia.todo.legal.LegalDocumentActivity
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.theme.ThemeAccentPalette
import com.landevia.todo.utils.SyncClientIdUtil

/**
 * The launcher activity: a splash overlay over the tab shell (nav_host_fragment). On first start
 * it asks for the user notice consent and offers the accent palette, then hides the splash and
 * runs the post-consent start-up.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate and only read elsewhere, so outside code cannot replace it.
     */
    var binding: ActivityMainBinding? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and inflation, so the views pick up the
        // accent.
        ThemeAccentPalette.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Only the notice's agree button writes this flag.
        if (getSharedPreferences("legal_consent", Context.MODE_PRIVATE).getBoolean("user_notice_accepted", false)) {
            continueAfterConsent()
        } else {
            showUserNotice()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent before the deep link is
        // handled.
        setIntent(intent)
        handleNavigateIntent(intent)
    }

    private fun showUserNotice() {
        AlertDialog.Builder(this)
            .setTitle(R.string.user_notice_title)
            .setMessage(R.string.user_notice_message)
            .setCancelable(false)
            .setPositiveButton(R.string.user_notice_agree) { _, _ ->
                getSharedPreferences("legal_consent", Context.MODE_PRIVATE).edit()
                    .putBoolean("user_notice_accepted", true).apply()
                // The flag is saved before continuing, so the next launch skips the notice.
                continueAfterConsent()
            }
            .setNegativeButton(R.string.user_notice_disagree) { _, _ -> finish() }
            .setNeutralButton(R.string.legal_privacy_policy_title) { _, _ ->
                startActivity(Intent(this, LegalDocumentActivity::class.java)
                    .putExtra(LegalDocumentActivity.EXTRA_ASSET_PATH, "legal/privacy_policy.html")
                    .putExtra(LegalDocumentActivity.EXTRA_TITLE, getString(R.string.legal_privacy_policy_title)))
                // Any AlertDialog button dismisses the dialog, so the notice is shown again behind
                // the privacy page and consent is still required.
                showUserNotice()
            }
            .show()
    }

    /** Offers the accent palette once; its dialog continues the start-up when confirmed. */
    private fun continueAfterConsent() {
        val offered = getSharedPreferences("landevia_initial_theme_offer", Context.MODE_PRIVATE)
            .getBoolean("completed", false)
        if (offered) {
            scheduleSplashHideAndPostConsentInit()
        } else {
            // Code 1 shows the palette offer, whose dialog later calls
            // scheduleSplashHideAndPostConsentInit.
            binding!!.root.post(MainStartupRunnable(this, 1))
        }
    }

    fun scheduleSplashHideAndPostConsentInit() {
        // The safe calls make this do nothing if binding is null.
        binding?.root?.post(MainStartupRunnable(this, 2))
    }

    /** Acts on the deep link an intent carries; the delay card needs a signed-in user first. */
    fun handleNavigateIntent(intent: Intent?) {
        // A null intent or a missing extra fails the comparison, so nothing happens.
        if (intent?.getStringExtra("deep_link_action") == "consume_delay_card") {
            // The extra is removed so that handling the same intent again does not reopen login.
            intent.removeExtra("deep_link_action")
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    /** The to-do tab's display setting: list or quadrant mode, as its mode tabs offer. */
    fun showTodoSettingsDialog() {
        // Returns without a dialog when the to-do tab's TabLayout is not in the current view
        // hierarchy.
        val tabs = findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_mode) ?: return
        // The current tab position preselects the choice. Index 0 is list and 1 is quadrant,
        // matching the tab order, and selecting the tab lets the tab's own listener switch the
        // mode.
        AlertDialog.Builder(this)
            .setTitle(R.string.todo_settings_title)
            .setSingleChoiceItems(arrayOf(getString(R.string.todo_mode_list), getString(R.string.todo_mode_quadrant)), tabs.selectedTabPosition) { d, which ->
                tabs.getTabAt(which)?.select()
                d.dismiss()
            }
            .show()
    }

    companion object {
        /** Start-up work that needs the user's consent: version check, schedule lock, sync. */
        suspend fun runPostConsentInit(activity: MainActivity) {
            SyncClientIdUtil.checkAndShowIfNeeded(activity)
            // Started without foreground mode and without waiting for the service to start, so
            // start-up is not held up.
            SyncClientIdUtil.startScheduleLockIfNeeded(activity.applicationContext, foreground = false, waitForServiceStart = false)
            // Sync runs only for a signed-in user.
            if (AuthManager.getInstance(activity).isLoggedIn()) {
                SyncManager.triggerSync()
            }
        }
    }
}
