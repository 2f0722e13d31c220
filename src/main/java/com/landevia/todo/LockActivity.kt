/*
 * Runs the full-screen focus lock: it starts or restores a timed session, counts it down and, in
 * the locking modes, checks the foreground app every 400 ms so it can pull itself back in front
 * when the user has moved to a package that may not stay there. onCreate reads the mode from
 * preferences and picks one of three starts: a scheduled session from intent extras, a preset
 * passed in the intent, or a session saved in "focus_config" (with a fresh fallback). It then
 * starts the countdown, the foreground poll and a window service. remainingMs, totalMs,
 * isRestPhase, focusStartTimeMs and totalPausedMs are shared state, read by the timer, the UI
 * updaters and finishFocus, which turns them into records and clears the saved session. Package
 * lists load on an IO scope, so the poll can run before they arrive and see empty sets.
 */
package com.landevia.todo

import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.zalvebex.AppDrawerAdapter
import app.launcher.AppInfo
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.ActivityLockBinding
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.LockSessionEntity
import com.landevia.todo.service.EntertainmentFloatingWindowService
import com.landevia.todo.service.LockWindowService
import com.landevia.todo.utils.AppLoader
import com.landevia.todo.utils.EntertainmentLimitManager
import app.lockdown.AppFilter
import app.lockdown.LockDownUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.ui.LockCountdownTimer
import app.ui.LockCountDownTimer
import app.ui.LockOrUsageBarTask
import app.ui.RetryCountdownTimer
import session.EntertainmentSessionState
import java.io.File

/**
 * Most members are internal rather than private, so code outside the class, such as
 * updateModeUiWithPreset at the end of the file, can reach binding and the session state.
 */
class LockActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate right after the window flags are set; every view-touching method here
     * assumes onCreate has already inflated it.
     */
    internal lateinit var binding: ActivityLockBinding
    /**
     * Stays null for scheduled sessions. finishFocus then falls back to 25 planned minutes and 1
     * loop, and shouldBlockPackage treats a null preset during rest like one with showOnHome set.
     */
    internal var focusPreset: FocusPresetEntity? = null
    internal lateinit var slideUpAnimation: Animation
    internal lateinit var slideDownAnimation: Animation

    /**
     * Recorded on ACTION_DOWN and compared with the ACTION_UP y. For example, a touch that goes
     * down at 800 px and up at 650 px gives a delta of -150, which passes the 100 px threshold and
     * opens the app panel.
     */
    internal var touchStartY: Float = 0f
    internal val SWIPE_THRESHOLD = 100

    /**
     * 0 is the open mode with no polling. 1 and 2 are the locking modes (see isLockEnabled in
     * onCreate), and finishFocus records them as "immersive" and "self_control".
     */
    internal var focusMode: Int = DEFAULT_MODE
    internal var isLockEnabled: Boolean = false

    /**
     * Kept enabled the whole time, so a back gesture only collapses the lower panel and never
     * finishes the activity through the dispatcher.
     */
    internal val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            hideLowerPanelIfVisible()
        }
    }

    internal var cachedText: String? = null
    internal var isPendingDialog: Boolean = false

    internal lateinit var appListAdapter: AppDrawerAdapter
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED; the result callback ignores the result.
     */
    internal val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }
    internal var allApps: List<AppInfo> = emptyList()

    /**
     * Drives the 400 ms hideRunnable poll and the 1 s entertainment check loop.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the delayed LockOrUsageBarTask posts. bringToFront, the poll and onResume clear
     * it wholesale with removeCallbacksAndMessages(null), so anything else posted here would be
     * dropped too.
     */
    internal val delayedHandler = Handler(Looper.getMainLooper())

    /**
     * Each set is replaced as a whole by the IO coroutines in loadWhitelistCache and
     * loadBlacklistCache. Until they finish, the sets are empty, or hold the previous load.
     */
    internal var allowedPackages: Set<String> = emptySet()
    internal var blockedPackages: Set<String> = emptySet()
    /**
     * Set only by checkBlacklistLimit. While true, shouldBlockPackage stops letting blacklisted
     * packages stay in front in mode 2.
     */
    internal var blacklistLimitReached: Boolean = false

    /**
     * 1,500,000 ms is 25 minutes. Every branch of onCreate overwrites both values before the timer
     * starts.
     */
    internal var remainingMs: Long = 1500000L
    internal var totalMs: Long = 1500000L
    internal var isRestPhase: Boolean = false
    internal var currentLoop: Int = 0
    /**
     * Reset to 0 whenever startCountdownTimer builds a new timer.
     */
    var tickCount: Int = 0

    /**
     * Filled from the schedule extras in onCreate. A scheduled session skips the saved-session
     * keys in "focus_config" and is timed to the schedule's end.
     */
    internal var isScheduledSession: Boolean = false
    internal var scheduleId: Long = -1L
    internal var scheduleEndTimeMs: Long = 0L

    /**
     * focusStartTimeMs is the session start, and totalPausedMs is the rest time accumulated so
     * far. pauseStartMs is the start of the running rest segment and is 0 outside rest;
     * finishFocus subtracts all of this from wall-clock time.
     */
    internal var focusStartTimeMs: Long = 0L
    internal var segmentStartTimeMs: Long = 0L
    internal var totalPausedMs: Long = 0L
    internal var pauseStartMs: Long = 0L
    internal var countDownTimer: CountDownTimer? = null

    internal var unlockCardTimer: CountDownTimer? = null
    internal var delayCardTimer: CountDownTimer? = null

    /**
     * Updated by the poll each time a foreground package is found, and returned by
     * getCurrentForegroundPackageName when every system query fails.
     */
    internal var focusedPackageName: String? = null
    internal var lastCheckedPackageName: String? = null
    internal var lastBringToFrontMs = 0L
    internal var lastCheckMs = 0L
    /**
     * Debounce window for non-forced bringToFront calls. tickIntervalMs is the period of
     * hideRunnable.
     */
    internal val minClickIntervalMs = 50L
    internal val foregroundRetryDelayMs = 20L
    internal val foregroundGraceMs = 800L
    internal val tickIntervalMs = 400L

    /**
     * A cache of the package seen in front and when it was seen. bringToFront and the poll clear
     * it, and onResume drops it once it is more than 3 s old.
     */
    internal var cachedPackageName: String? = null
    internal var blockedPackageName: String? = null
    internal var lastForegroundTimeMs: Long = 0L
    internal var lastResumeMs = 0L
    internal var isResumeHandled = false
    /**
     * Period of the mode-2 check loop. isCheckScheduled keeps updateUIForMode from starting a
     * second loop while one is already posted.
     */
    internal val unlockCheckIntervalMs = 1000L
    internal var checkRunnable: Runnable? = null
    internal var isCheckScheduled = false
    internal var unlockReceiver: BroadcastReceiver? = null
    /**
     * SupervisorJob keeps a failed list load from cancelling its sibling. The scope is cancelled
     * in onDestroy; lifecycleScope is used for the UI-bound work instead.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val lockPrefs by lazy { getSharedPreferences("lock_settings", MODE_PRIVATE) }

    /**
     * Re-entry guards: each dialog method returns early while its own flags are set, and the
     * dismiss listeners clear them.
     */
    internal var isEarlyUnlockDialogShowing = false
    internal var isEarlyUnlockConfirmShowing = false
    internal var isUnlockCardDialogShowing = false
    internal var isDelayDialogShowing = false
    internal var isDelayDialogOpen = false
    internal var isDelayCardDialogShowing = false
    internal var isEntertainmentDialogShowing = false
    internal var isAppListVisible = false

    /**
     * The limit counts as not reached outside mode 2 or when no packages are blacklisted.
     * Otherwise it is reached once EntertainmentLimitManager reports 0 ms or less remaining (for
     * example, 0 ms left gives true), and any exception counts as not reached.
     */
    internal suspend fun checkBlacklistLimit() {
        if (focusMode != 2) {
            blacklistLimitReached = false
            return
        }
        try {
            if (blockedPackages.isEmpty()) {
                blacklistLimitReached = false
                return
            }
            val remainingLimitMs = EntertainmentLimitManager.getRemainingMs(this)
            blacklistLimitReached = remainingLimitMs <= 0L
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("LockDebug", "[checkBlacklistLimit] ❌ 检查失败，设置为未超限额", e)
            blacklistLimitReached = false
        }
    }

    /**
     * Only a session started from a schedule with a valid id and end time writes both keys to
     * "schedule_early_unlock"; each key stores the schedule's end time. It always ends with
     * finishFocus(true), so the session is recorded as unlocked.
     */
    internal fun finishScheduledSession() {
        if (isScheduledSession && scheduleId >= 0L && scheduleEndTimeMs > 0L) {
            getSharedPreferences("schedule_early_unlock", MODE_PRIVATE).edit()
                .putLong("schedule_${scheduleId}", scheduleEndTimeMs)
                .putLong("end_time_${scheduleEndTimeMs}", scheduleEndTimeMs)
                .apply()
        }
        finishFocus(true)
    }

    /**
     * Does nothing outside mode 2; the update itself runs as a coroutine on lifecycleScope.
     */
    internal fun updateEntertainmentLimit() {
        if (focusMode != 2) return
        lifecycleScope.launch {
            updateEntertainmentLimitImpl()
        }
    }

    /**
     * The gamepad button stays clickable and is only dimmed to half alpha once the limit is
     * reached. If the app list is open at that point, the panel is collapsed and the list
     * reloaded.
     */
    internal fun refreshEntertainmentButton() {
        if (focusMode != 2) {
            return
        }

        val limitReached = blacklistLimitReached

        binding.btnGamepad.isEnabled = true
        binding.btnGamepad.alpha = if (limitReached) 0.5f else 1.0f

        if (limitReached && isAppListVisible) {
            hideSecondLayer()
            isAppListVisible = false
            binding.tvTabApps.text = "应用列表"
            binding.btnGamepad.setImageResource(R.drawable.ic_gamepad)
            loadAppList()
        }
    }

    /**
     * Landscape hides the toolbar, hints and progress bar and shows only the exit button with a
     * large clock. Portrait restores them, showing the swipe hint outside mode 0 and the limit
     * text only in mode 2. Callers run this last so its visibility rules win over earlier changes.
     */
    internal fun updateLayoutForOrientation() {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (isLandscape) {
            binding.progressBar.visibility = android.view.View.GONE
            binding.tvHint.visibility = android.view.View.GONE
            binding.tvEntertainmentLimit.visibility = android.view.View.GONE
            binding.tvSwipeHint.visibility = android.view.View.GONE
            binding.llLockToolbar.visibility = android.view.View.GONE
            binding.btnShare?.visibility = android.view.View.GONE

            binding.btnExitLandscape.visibility = android.view.View.VISIBLE

            // createFromAsset throws when the font asset cannot be loaded, which falls back to the
            // same condensed bold face used in portrait.
            binding.tvCountdown.typeface = try {
                Typeface.createFromAsset(assets, "fonts/dseg7_regular.ttf")
            } catch (e: Exception) {
                Typeface.create("sans-serif-condensed", Typeface.BOLD)
            }
            binding.tvCountdown.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.text_countdown_landscape).toFloat()
            )
            binding.tvModeName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.text_mode_landscape).toFloat()
            )
            (binding.tvModeName.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = resources.getDimensionPixelSize(R.dimen.spacing_countdown_mode_landscape)
        } else {
            binding.btnExitLandscape.visibility = android.view.View.GONE
            binding.btnShare?.visibility = android.view.View.VISIBLE

            binding.progressBar.visibility = android.view.View.VISIBLE
            binding.tvHint.visibility = android.view.View.VISIBLE
            binding.tvSwipeHint.visibility =
                if (focusMode == 0) android.view.View.GONE else android.view.View.VISIBLE
            binding.llLockToolbar.visibility = android.view.View.VISIBLE
            if (focusMode == 2) {
                binding.tvEntertainmentLimit.visibility = android.view.View.VISIBLE
            } else {
                binding.tvEntertainmentLimit.visibility = android.view.View.GONE
            }

            binding.tvCountdown.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            binding.tvCountdown.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.text_title).toFloat()
            )
            binding.tvModeName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.text_lg).toFloat()
            )
            (binding.tvModeName.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
        }
    }

    /**
     * The rest hint depends only on the preset's showOnHome flag; a null preset gives the second
     * text.
     */
    internal fun showRestModeUi() {
        binding.tvModeName.text = "休息时间"
        binding.tvHint.text = if (focusPreset?.showOnHome == true) {
            "休息中，可以查看白名单应用"
        } else {
            "休息中，可以自由使用所有应用"
        }
    }

    /**
     * Unless force is set, a call within 50 ms of the previous one returns early; a call at 1030
     * after one at 1000 is skipped, for example. Pending delayed tasks and the package caches are
     * cleared before moving the task, so older observations cannot act afterwards.
     */
    internal fun bringToFront(force: Boolean = false, useSystemRecents: Boolean = false) {
        try {
            val now = System.currentTimeMillis()
            if (!force && (now - lastBringToFrontMs) < minClickIntervalMs) return
            lastBringToFrontMs = now

            delayedHandler.removeCallbacksAndMessages(null)
            cachedPackageName = null
            blockedPackageName = null

            // Both paths bring the existing instance forward: CLEAR_TOP with SINGLE_TOP delivers
            // the intent to the running activity instead of stacking a new one.
            if (useSystemRecents) {
                val intent = Intent(this, LockActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                startActivity(intent)
            } else {
                try {
                    val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    // moveTaskToFront needs the REORDER_TASKS permission and can throw; any
                    // exception falls back to the same intent restart used for the recents path.
                    am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
                } catch (e: Exception) {
                    e.message
                    val intent = Intent(this, LockActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    startActivity(intent)
                }
            }
        } catch (ex: Exception) {
            Log.e("LockDebug", "[BringToFront] 异常", ex)
            ex.printStackTrace()
        }
    }

    /**
     * For a free session, the saved-session keys are cleared first so the next onCreate cannot
     * resume a finished session. A scheduled session never wrote them.
     */
    internal fun finishFocus(saveRecord: Boolean) {
        if (!isScheduledSession) {
            getSharedPreferences("focus_config", MODE_PRIVATE)
                .edit()
                .remove("lock_session_active")
                .remove("lock_session_mode")
                .remove("lock_session_segment_end_ms")
                .remove("lock_session_planned_segment_ms")
                .remove("lock_session_start_ms")
                .remove("lock_current_segment_start_ms")
                .remove("lock_current_loop")
                .remove("lock_total_rest_ms")
                .apply()
        }

        val endTimeMs = System.currentTimeMillis()
        val db = AppDatabase.getInstance(applicationContext)

        // For example, a scheduled session in mode 1 is recorded as "schedule_immersive", and a
        // free one in mode 0 as "open".
        val baseMode = when (focusMode) {
            1 -> "immersive"
            2 -> "self_control"
            else -> "open"
        }
        val destMode = if (isScheduledSession) "schedule_$baseMode" else baseMode

        // A scheduled session counts plain wall-clock minutes since its start, with no pause
        // deduction.
        if (isScheduledSession && focusStartTimeMs > 0) {
            val durationMinutes = ((endTimeMs - focusStartTimeMs) / 60000).toInt().coerceAtLeast(0)
            lifecycleScope.launch(Dispatchers.IO) {
                recordScheduledFocus(durationMinutes, endTimeMs, saveRecord, destMode, db)
            }
        } else if (!isScheduledSession && focusStartTimeMs > 0) {
            // A rest segment still running counts as paused time up to now
            if (isRestPhase && pauseStartMs > 0) {
                totalPausedMs = endTimeMs - pauseStartMs + totalPausedMs
            }
            // For example, a start at 0, an end at 3,000,000 and 600,000 ms of rest give 2,400,000
            // ms of focus, which is 40 minutes; negative results are floored at 0.
            val changeMs = endTimeMs - focusStartTimeMs - totalPausedMs
            val durationMinutes = (changeMs.coerceAtLeast(0L) / 60000).toInt().coerceAtLeast(0)

            if (saveRecord) {
                lifecycleScope.launch(Dispatchers.IO) {
                    finishFocusRecord(durationMinutes, endTimeMs, destMode, db)
                }
            }

            // A session shorter than one minute is not stored as a LockSessionEntity. saveRecord
            // true marks it unlocked rather than completed, and false marks it completed.
            if (durationMinutes > 0) {
                val preset = focusPreset
                val session = LockSessionEntity(
                    mode = focusMode,
                    focusPresetId = preset?.id?.takeIf { it > 0 },
                    focusPresetName = preset?.name?.takeIf { it.isNotBlank() },
                    startTime = focusStartTimeMs,
                    endTime = endTimeMs,
                    plannedDurationMinutes = preset?.focusDuration ?: 25,
                    actualDurationMinutes = durationMinutes,
                    isCompleted = !saveRecord,
                    isUnlocked = saveRecord,
                    totalLoops = preset?.loopCount ?: 1,
                    createdAt = endTimeMs
                )
                lifecycleScope.launch(Dispatchers.IO) {
                    saveSessionRecord(db, session, saveRecord, endTimeMs, durationMinutes, destMode)
                }
            }
        }

        try {
            // unregisterReceiver throws when the receiver is not registered, so errors are
            // ignored. Nulling the field keeps onDestroy from trying again.
            if (unlockReceiver != null) {
                unregisterReceiver(unlockReceiver)
            }
        } catch (_: Exception) {}
        unlockReceiver = null

        // Stops the foreground poll and the mode-2 check loop before finishing, so neither reposts
        // onto a finished activity.
        mainHandler.removeCallbacks(hideRunnable)
        cancelCheckRunnable()

        // Mode 2 clears the shared entertainment usage so the next session starts from zero
        // seconds, and stops its floating window.
        if (focusMode == 2) {
            EntertainmentSessionState.usedSeconds = 0
            EntertainmentSessionState.currentPackage = null
            EntertainmentFloatingWindowService.stop(this)
        }

        finish()
    }

    /**
     * Tries its sources in order and returns the first hit: resumed events in the last 10 s, then
     * usage stats from the last 5 s, then running tasks below Android Q, then foreground
     * processes, then focusedPackageName. Returns null only when all of them fail.
     */
    internal fun getCurrentForegroundPackageName(): String? {
        try {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager

            try {
                val usm = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val currentTimeMillis = System.currentTimeMillis()
                val queryLookBackMs = 10000L
                val events = usm.queryEvents(currentTimeMillis - queryLookBackMs, currentTimeMillis)
                val event = UsageEvents.Event()
                var lastResumedPackage: String? = null
                var lastResumedTime = 0L

                while (events.hasNextEvent()) {
                    events.getNextEvent(event)
                    // Keeps the newest resumed package, skipping any whose name contains
                    // "systemui", so the system shade never counts as the foreground app.
                    if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED ||
                        event.eventType == 1
                    ) {
                        val pkg = event.packageName
                        if (pkg != null &&
                            !pkg.contains("systemui") &&
                            event.timeStamp > lastResumedTime
                        ) {
                            lastResumedTime = event.timeStamp
                            lastResumedPackage = pkg
                        }
                    }
                }
                // The newest resume must be under 3 s old. An app resumed 5 s ago is rejected here
                // and the lookup falls through to usage stats.
                if (lastResumedPackage != null &&
                    currentTimeMillis - lastResumedTime < 3000
                ) {
                    return lastResumedPackage
                }
            } catch (e: Exception) {
                Log.e("LockDebug", "[getCurrentForegroundPackageName] queryEvents异常", e)
            }

            try {
                val usm = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val currentTimeMillis = System.currentTimeMillis()
                val usageStatsWindowMs = 5000L
                val stats = usm.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST,
                    currentTimeMillis - usageStatsWindowMs,
                    currentTimeMillis
                )
                // The same 3 s freshness rule applies, using lastTimeUsed across the 5 s window
                // and again skipping systemui packages.
                if (stats != null && stats.isNotEmpty()) {
                    val filtered = stats.filter { !it.packageName.contains("systemui") }
                    val mostRecent = filtered.maxByOrNull { it.lastTimeUsed }
                    if (mostRecent != null) {
                        val age = currentTimeMillis - mostRecent.lastTimeUsed
                        if (age < 3000) {
                            return mostRecent.packageName
                        }
                    }
                }
            } catch (e: Exception) {
                if (focusedPackageName == null) {
                    Log.e("LockDebug", "[getCurrentForegroundPackageName] queryUsageStats异常", e)
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                val tasks = am.getRunningTasks(1)
                if (tasks.isNotEmpty()) {
                    val topActivity = tasks[0].topActivity
                    val pkgName = topActivity?.packageName
                    if (pkgName != null) {
                        return pkgName
                    }
                }
            }

            val runningProcesses = am.runningAppProcesses
            if (runningProcesses != null) {
                // The filter keeps a single importance value, so maxByOrNull ends up returning the
                // first foreground process that has packages.
                val foregroundProcess = runningProcesses
                    .filter {
                        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                it.pkgList.isNotEmpty()
                    }
                    .maxByOrNull { it.importance }
                if (foregroundProcess != null && foregroundProcess.pkgList.isNotEmpty()) {
                    val pkgName = foregroundProcess.pkgList[0]
                    return pkgName
                }
            }

            val fallback = focusedPackageName
            if (fallback != null) {
                return fallback
            }

        } catch (e: Exception) {
            if (focusedPackageName == null) {
                Log.e("LockDebug", "[getCurrentForegroundPackageName] 异常", e)
            }
        }
        return null
    }

    /**
     * The lock's foreground poll. It reposts itself every 400 ms while the lock is enabled and
     * stops reposting for good once isLockEnabled is false.
     */
    internal val hideRunnable = object : Runnable {
        override fun run() {
            if (!isLockEnabled) return

            try {
                // When the cached package may stay in front, the pending delayed tasks and caches
                // are dropped and this tick skips the foreground check.
                val cachedPkg = cachedPackageName
                if (cachedPkg != null && shouldBlockPackage(cachedPkg)) {
                    delayedHandler.removeCallbacksAndMessages(null)
                    cachedPackageName = null
                    blockedPackageName = null
                    lastForegroundTimeMs = 0L
                    mainHandler.postDelayed(this, tickIntervalMs)
                    return
                }
            } catch (e: Exception) {
                Log.e("LockDebug", "检查应用状态异常", e)
            }

            // If the foreground check throws, the activity is not pulled forward. An error never
            // causes a forced refocus. An app that may run (an allowed one) stays in front; the
            // package seen is kept as the fallback getCurrentForegroundPackageName reads.
            val shouldBringToFront = try {
                // For example, when the lock is not visible and the newest foreground package
                // makes shouldBlockPackage return false (a launcher in mode 2, say), the result is
                // true and the lock is pulled forward.
                !isAppInForeground() && getCurrentForegroundPackageName()?.also { focusedPackageName = it }?.let { shouldBlockPackage(it) } != true
            } catch (e: Exception) {
                false
            }

            if (shouldBringToFront) {
                try {
                    bringToFront(true)
                } catch (e: Exception) {
                    Log.e("LockDebug", "bringToFront异常", e)
                }
            }

            mainHandler.postDelayed(this, tickIntervalMs)
        }
    }

    /**
     * Returns whether it closed the panel, which lets back handling tell a consumed press from one
     * that did nothing.
     */
    internal fun hideLowerPanelIfVisible(): Boolean {
        if (binding.llSecondLayer.visibility == android.view.View.VISIBLE) {
            hideSecondLayer()
            return true
        }
        return false
    }

    /**
     * An upward swipe of more than 100 px opens the app panel and loads the list, except in mode
     * 0. A downward swipe of the same size closes it, and smaller movements do nothing.
     */
    internal fun handleSwipe(event: MotionEvent?) {
        if (event == null) return
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val deltaY = event.y - touchStartY
                if (deltaY < -SWIPE_THRESHOLD) {
                    if (focusMode != 0) {
                        binding.llSecondLayer.visibility = android.view.View.VISIBLE
                        binding.llSecondLayer.startAnimation(slideUpAnimation)
                        binding.tvSwipeHint.visibility = android.view.View.GONE
                        loadAppList()
                    }
                } else if (deltaY > SWIPE_THRESHOLD) {
                    hideSecondLayer()
                }
            }
        }
    }

    /**
     * Returns true when the package may stay in front without the poll pulling the lock back, and
     * false when it should be covered. The checks run in order and the first match decides the
     * result.
     */
    internal fun shouldBlockPackage(packageName: String): Boolean {
        // The prefix check uses the name plus a dot, so "com.x" also matches "com.x.y" but not
        // "com.xy".
        val isDefaultPackage = AppFilter.DEFAULT_PACKAGES.any {
            packageName == it || packageName.startsWith("$it.")
        }

        if (isDefaultPackage) return true

        // During rest, a null preset or one with showOnHome allows only whitelist packages;
        // otherwise every package may stay.
        if (isRestPhase) {
            val schedule = focusPreset
            return if (schedule == null || schedule.showOnHome) {
                allowedPackages.contains(packageName)
            } else {
                true
            }
        }

        return when (focusMode) {
            1 -> allowedPackages.contains(packageName)
            // In mode 2, launchers, recents and packages caught by AppFilter.isSystemBlocked are
            // covered. Blacklisted apps may run until the limit is reached, and apps that cannot
            // be looked up or are user-installed may run. Remaining system apps follow
            // AppFilter.isAllowed.
            2 -> {
                if (isLauncherOrRecents(packageName)) {
                    return false
                }
                if (AppFilter.isSystemBlocked(packageName)) {
                    return false
                }
                if (blockedPackages.contains(packageName)) {
                    return !blacklistLimitReached
                }
                val appFlags = try {
                    packageManager.getApplicationInfo(packageName, 0).flags
                } catch (_: Exception) {
                    return true
                }
                val isSystemApp = (appFlags and ApplicationInfo.FLAG_SYSTEM) != 0
                val isUpdatedSystemApp = (appFlags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

                if (!isSystemApp && !isUpdatedSystemApp) {
                    return true
                }
                AppFilter.isAllowed(packageName)
            }
            else -> true
        }
    }

    /**
     * Matches on the process name equal to this package, so only the main process counts. It is in
     * front when its importance is foreground or visible, and a missing process list or any error
     * reads as not in front.
     */
    internal fun isAppInForeground(): Boolean {
        try {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val processes = am.runningAppProcesses ?: return false
            val pkgName = packageName
            for (process in processes) {
                if (process.processName == pkgName) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Three checks in order: a "launcher" or "recents" substring, the package that resolves the
     * home intent, and a fixed prefix list. For example, "com.miui.home" fails the first two
     * checks but matches a prefix.
     */
    internal fun isLauncherOrRecents(packageName: String): Boolean {
        if (packageName.contains("launcher") || packageName.contains("recents")) {
            return true
        }
        try {
            val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }
            val resolveInfo = packageManager.resolveActivity(launcherIntent, 0)
            if (resolveInfo?.activityInfo?.packageName == packageName) {
                return true
            }
        } catch (e: Exception) {
            Log.e("LockDebug", "[isLauncherOrRecents] Intent检测异常", e)
        }
        val launcherPackages = listOf(
            "com.android.launcher",
            "com.android.launcher2",
            "com.android.launcher3",
            "com.google.android.launcher",
            "com.miui.home",
            "com.huawei.android.launcher",
            "com.oppo.launcher",
            "com.vivo.launcher",
            "com.samsung.android.launcher",
            "com.oneplus.launcher",
            "com.meizu.flyme.launcher",
            "com.coloros.launcher",
            "com.realme.launcher",
            "com.coloros.recents",
            "com.oppo.recents",
            "com.android.systemui.recents",
            "com.miui.recents",
            "com.samsung.android.app.recents"
        )
        for (launcherPkg in launcherPackages) {
            if (packageName.startsWith(launcherPkg)) {
                return true
            }
        }
        return false
    }

    internal fun loadAppList() {
        lifecycleScope.launch { loadAppListAndRefresh() }
    }

    /**
     * Case-insensitive substring match on the app label; a blank query shows every app. An empty
     * result swaps the grid for the empty view.
     */
    internal fun filterAppList() {
        val query = binding.etSearch.text.toString().trim().lowercase()
        val filtered = if (query.isEmpty()) allApps else allApps.filter {
            it.label.lowercase().contains(query)
        }
        appListAdapter.submitList(filtered)
        binding.tvAppCount.text = "共 ${filtered.size} 个应用"
        if (filtered.isEmpty()) {
            binding.rvApps.visibility = android.view.View.GONE
            binding.llEmpty.visibility = android.view.View.VISIBLE
        } else {
            binding.rvApps.visibility = android.view.View.VISIBLE
            binding.llEmpty.visibility = android.view.View.GONE
        }
    }

    /**
     * On by default. MediaPlayer.create returns null when the sound cannot be opened, hence the
     * safe calls, and each player releases itself when playback completes.
     */
    internal fun playCountdownRingtone() {
        val enabled = lockPrefs.getBoolean("countdown_ringtone_enabled", true)
        if (!enabled) {
            return
        }

        try {
            val ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI
            val player = MediaPlayer.create(applicationContext, ringtoneUri)
            player?.setOnCompletionListener {
                it.release()
            }
            player?.start()
        } catch (e: Exception) {
            Log.e("SoundUtils", "播放完成音效失败", e)
        }
    }

    /**
     * Skips when any delay-dialog flag is set. The dialog is opened with no card and null points
     * and cost, so its message shows a cost of 0 points.
     */
    internal fun showDelayCardConfirmDialog() {
        if (isDelayDialogShowing || isDelayDialogOpen || isDelayCardDialogShowing) {
            return
        }

        lifecycleScope.launch {
            showDelayCardDialog(
                useCard = false,
                cardCount = 0,
                points = null,
                cost = null
            )
        }
    }

    internal fun showDelayCardDialog(
        useCard: Boolean,
        cardCount: Int,
        points: Int?,
        cost: Int?
    ) {
        // The message keeps a %d placeholder: it is formatted with 15 for the first display, and
        // the raw template is handed to the timer. With useCard and a cardCount of 0, it still
        // shows 1 card.
        val message = when {
            useCard -> {
                val count = maxOf(cardCount, 1)
                "本次将消耗 1 张延时卡（当前共有 $count 张）。\n\n"
            }
            else -> {
                val costPoints = cost ?: 0
                val currentPoints = points ?: 0
                "本次将消耗 $costPoints 积分（当前积分：$currentPoints）。\n\n"
            }
        } + "请冷静思考，%d秒后可确认延时..."

        val dialog = AlertDialog.Builder(this).run {
            setTitle("15秒冷静期")
            setMessage(String.format(message, 15))
            setCancelable(true)
            setPositiveButton("确定", null)
            setNegativeButton(null, null)
        }.create().apply {
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
            }
        }
        isDelayDialogShowing = true

        dialog.show()

        delayCardTimer = LockCountdownTimer(
            dialog,
            message,
            this
        ).start()

        // Dismissal, including a cancel by back, clears the guard flag and stops the timer so it
        // cannot touch a closed dialog.
        dialog.setOnDismissListener {
            isDelayDialogShowing = false
            delayCardTimer?.cancel()
            delayCardTimer = null
        }
    }

    /**
     * Mode 0 goes straight to a free 30 s countdown dialog; the locking modes hand off to the
     * coroutine that prepares the paid confirmation.
     */
    internal fun showEarlyUnlockConfirmDialog() {
        if (isEarlyUnlockDialogShowing ||
            isEarlyUnlockConfirmShowing ||
            isUnlockCardDialogShowing) {
            return
        }

        if (focusMode == 0) {
            showCountdownDialog(
                isFree = true,
                useCard = false,
                cardCount = 0,
                points = null,
                cost = null
            )
            return
        }

        lifecycleScope.launch {
            showEarlyUnlockConfirmDialogImpl()
        }
    }

    internal fun showCountdownDialog(
        isFree: Boolean,
        useCard: Boolean,
        cardCount: Int,
        points: Int?,
        cost: Int?
    ) {
        // A free unlock uses a template with no cost line. A paid one puts the card or points line
        // before the template, and both are formatted with 30 for the first display.
        val message = when {
            isFree -> ""
            useCard -> {
                val count = maxOf(cardCount, 1)
                "本次将消耗 1 张解锁卡（当前共有 $count 张）。\n\n"
            }

            else -> {
                val costPoints = cost ?: 0
                val currentPoints = points ?: 0
                "本次将消耗 $costPoints 积分（当前积分：$currentPoints）。\n\n"
            }
        }
        val text = if (isFree) "请冷静思考，%d秒后可解锁..."
                   else message + "请冷静思考，%d秒后可确认解锁..."

        val dialog = AlertDialog.Builder(this).run {
            setTitle("30秒冷静期")
            setMessage(String.format(text, 30))
            setCancelable(true)
            setPositiveButton("确定", null)
            setNegativeButton(null, null)
        }.create().apply {
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
            }
        }
        isEarlyUnlockDialogShowing = true

        dialog.show()

        unlockCardTimer = RetryCountdownTimer(
            dialog,
            text,
            this,
            isFree
        ).start()

        // Mirrors the delay dialog: dismissal clears the guard flag and cancels the unlock timer.
        dialog.setOnDismissListener {
            isEarlyUnlockDialogShowing = false
            unlockCardTimer?.cancel()
            unlockCardTimer = null
        }
    }

    /**
     * On by default, but nothing plays until a track key is stored. "none" plays nothing, and the
     * two free keys play bundled raw tracks. Keys starting with "member_" play the stored file
     * path only when that file exists. onPause stops playback and onResume calls this again.
     */
    internal fun playBackgroundMusic() {
        val enabled = lockPrefs.getBoolean("lock_background_music_enabled", true)
        if (!enabled) {
            return
        }

        val bgMusic = lockPrefs.getString("lock_background_music_key", null) ?: return
        if (bgMusic == "none") {
            return
        }
        if (bgMusic == "free_valley_sunset") {
            LockDownUtils.playBackgroundMusic(
                this,
                R.raw.valley_sunset
            )
        } else if (bgMusic == "free_serene_view") {
            LockDownUtils.playBackgroundMusic(
                this,
                R.raw.serene_view
            )
        } else if (bgMusic.startsWith("member_")) {
            val musicPathPref = lockPrefs.getString("lock_background_music_path", null)
            val musicFile = musicPathPref?.let {
                val musicFile = File(it)
                if (musicFile.exists()) musicFile else null
            }

            musicFile?.let {
                LockDownUtils.playBackgroundMusic(
                    this,
                    filePath = it.absolutePath
                )
            }
        }
    }

    // ==================== 专注模式逻辑 ====================

    internal fun startCountdownTimer() {
        // Cancels the previous timer so only one counts down, then starts a new one from the
        // current remainingMs.
        countDownTimer?.cancel()
        countDownTimer = LockCountDownTimer(this, remainingMs).start()

        tickCount = 0

        // Keep the stored segment end in sync with the restarted timer
        if (!isScheduledSession) {
            // For example, 600,000 ms left at time T stores T + 600,000 as the segment end, and a
            // later onCreate recovers the remaining time as that end minus the current time.
            val segmentDurationMs = remainingMs
            val statePref = getSharedPreferences("focus_config", MODE_PRIVATE)
            if (statePref.getBoolean("lock_session_active", false)) {
                val segEndMs = System.currentTimeMillis() + segmentDurationMs
                statePref.edit().putLong("lock_session_segment_end_ms", segEndMs).apply()
            }
        }
    }

    /**
     * Safe to call repeatedly: once the flag is cleared, later calls return at once.
     */
    internal fun cancelCheckRunnable() {
        if (!isCheckScheduled) return
        isCheckScheduled = false
        checkRunnable?.let {
            mainHandler.removeCallbacks(it)
            checkRunnable = null
        }
    }

    /**
     * Besides sliding the panel out, it resets the tab label and gamepad icon, then reapplies the
     * orientation layout so the swipe hint and toolbar match the current mode.
     */
    internal fun hideSecondLayer() {
        binding.llSecondLayer.startAnimation(slideDownAnimation)
        binding.llSecondLayer.visibility = android.view.View.GONE
        binding.tvSwipeHint.visibility =
            if (focusMode != 0) android.view.View.VISIBLE else android.view.View.GONE
        isAppListVisible = false
        binding.tvTabApps.text = "应用列表"
        binding.btnGamepad.setImageResource(R.drawable.ic_gamepad)
        updateLayoutForOrientation()
    }

    /**
     * While locked, HOME and APP_SWITCH are consumed on both down and up, and only the down event
     * brings the lock forward, so each press triggers one forced bringToFront.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (isLockEnabled && event != null &&
            (event.keyCode == KeyEvent.KEYCODE_HOME ||
                    event.keyCode == KeyEvent.KEYCODE_APP_SWITCH)
        ) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                bringToFront(true)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isLockEnabled) {
            when (keyCode) {
                KeyEvent.KEYCODE_HOME -> {
                    bringToFront(true)
                    return true
                }
                KeyEvent.KEYCODE_APP_SWITCH -> {
                    bringToFront(true)
                    return true
                }
                // Returns false (not handled) when the foreground package passes
                // shouldBlockPackage. In every other case back is consumed, whether or not a panel
                // was closed, so it never reaches the superclass while locked.
                KeyEvent.KEYCODE_BACK -> {
                    val currentPkg = getCurrentForegroundPackageName()
                    if (currentPkg != null && shouldBlockPackage(currentPkg)) {
                        return false
                    }
                    if (hideLowerPanelIfVisible()) {
                        return true
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Defaults to on. The button tints below read the same key, so the flag and the tint stay in
     * step.
     */
    internal fun applyKeepScreenOn() {
        val enabled = lockPrefs.getBoolean("keep_screen_on", true)
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    internal fun updateKeepScreenButtonTint() {
        val enabled = lockPrefs.getBoolean("keep_screen_on", true)
        val color = if (enabled) {
            ContextCompat.getColor(this, R.color.landevia_jade)
        } else {
            // White at alpha 102 out of 255 (about 40 %) marks the switched-off state.
            Color.argb(102, 255, 255, 255)
        }
        binding.btnKeepScreenOn.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    internal fun updateMusicButtonTint() {
        val enabled = lockPrefs.getBoolean("lock_background_music_enabled", true)
        val color = if (enabled) {
            ContextCompat.getColor(this, R.color.landevia_jade)
        } else {
            Color.argb(102, 255, 255, 255)
        }
        binding.btnSoundSelect.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    internal fun updateProgressBar() {
        // Percentage of time remaining; multiplying before dividing keeps integer precision. For
        // example, 600,000 of 1,500,000 ms gives 40, and a zero total gives 0 instead of dividing
        // by zero.
        val progress = if (totalMs > 0) ((remainingMs * 100) / totalMs).toInt() else 0
        binding.progressBar.progress = progress
    }

    internal fun updateCountdownText() {
        // Minutes are not capped at 59, so 5,400,000 ms shows as "90:00".
        val minutes = (remainingMs / 1000) / 60
        val seconds = (remainingMs / 1000) % 60
        binding.tvCountdown.text = String.format("%02d:%02d", minutes, seconds)
    }

    internal fun updateUIForMode() {
        // Rest always hides the entertainment controls and stops the mode-2 check loop, whatever
        // the mode.
        if (isRestPhase) {
            showRestModeUi()
            binding.tvEntertainmentLimit.visibility = android.view.View.GONE
            binding.btnGamepad.visibility = android.view.View.GONE
            cancelCheckRunnable()
            updateLayoutForOrientation()
            return
        }

        when (focusMode) {
            1 -> {
                binding.tvModeName.text = getString(R.string.mode_study)
                binding.tvHint.text = "深度沉浸，只能使用白名单应用"
                binding.tvEntertainmentLimit.visibility = android.view.View.GONE
                binding.btnGamepad.visibility = android.view.View.GONE
                cancelCheckRunnable()
            }
            2 -> {
                binding.tvModeName.text = getString(R.string.mode_entertainment)
                binding.tvHint.text = "弹性限制，娱乐限制名单应用有限额"
                binding.tvEntertainmentLimit.visibility = android.view.View.VISIBLE
                binding.btnGamepad.visibility = android.view.View.VISIBLE
                lifecycleScope.launch { updateUIForModeImpl() }
                // Starts one check loop, which runs now and then every second. It ends itself
                // without reposting once the lock is off or the mode is no longer 2, and clears
                // isCheckScheduled so a later call can restart it.
                if (!isCheckScheduled && focusMode == 2) {
                    isCheckScheduled = true
                    val runnable = object : Runnable {
                        override fun run() {
                            if (!isLockEnabled || focusMode != 2) {
                                isCheckScheduled = false
                                return
                            }
                            lifecycleScope.launch { startPeriodicUpdateRunImpl() }
                            mainHandler.postDelayed(this, unlockCheckIntervalMs)
                        }
                    }
                    checkRunnable = runnable
                    mainHandler.post(runnable)
                }
            }
            else -> {
                binding.tvModeName.text = getString(R.string.mode_normal)
                binding.tvHint.text = "专注进行中，请勿分心"
                binding.tvEntertainmentLimit.visibility = android.view.View.GONE
                binding.btnGamepad.visibility = android.view.View.GONE
                cancelCheckRunnable()
            }
        }
        updateLayoutForOrientation()
    }

    /**
     * The result is assigned from an IO thread. Readers on the main thread see the previous set
     * until the load finishes.
     */
    internal fun loadWhitelistCache() {
        scope.launch {
            allowedPackages = loadWhitelist(this@LockActivity)
        }
    }

    internal fun loadBlacklistCache() {
        scope.launch {
            blockedPackages = loadBlacklist(this@LockActivity)
        }
    }

    /**
     * Does the same as backPressedCallback for paths that still call this deprecated method.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        hideLowerPanelIfVisible()
    }

    /**
     * The layout is adjusted in place rather than through recreation, which assumes the activity
     * handles orientation changes itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val modePrefs = getSharedPreferences("focus_mode_prefs", MODE_PRIVATE)
        // Reads the mode before inflating, so the window flags below match the session's mode; a
        // missing key gives open mode 0.
        focusMode = modePrefs.getInt("current_mode", 0)

        isLockEnabled = focusMode == 1 || focusMode == 2
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        backPressedCallback.isEnabled = true

        if (isLockEnabled) {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            applyKeepScreenOn()

            // The locked mode gives the task an empty label with no icon in the recents list.
            val taskDescription = ActivityManager.TaskDescription(
                "",
                null,
                0
            )
            setTaskDescription(taskDescription)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            applyKeepScreenOn()
        }

        binding = ActivityLockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val scheduleId = intent.getLongExtra("extra_schedule_id", -1L)
        val scheduleEndMs = intent.getLongExtra("extra_end_time_ms", -1L)

        // A schedule needs both an id of 0 or more and a positive end time; otherwise the
        // free-session path runs. The saved free-session keys are cleared so they cannot resume
        // later.
        if (scheduleId >= 0L && scheduleEndMs > 0L) {
            getSharedPreferences("focus_config", MODE_PRIVATE).edit()
                .remove("lock_session_active")
                .remove("lock_session_mode")
                .remove("lock_session_segment_end_ms")
                .remove("lock_session_planned_segment_ms")
                .remove("lock_session_start_ms")
                .remove("lock_current_segment_start_ms")
                .remove("lock_current_loop")
                .remove("lock_total_rest_ms")
                .apply()

            isScheduledSession = true
            this.scheduleId = scheduleId
            this.scheduleEndTimeMs = scheduleEndMs
            // Time left until the schedule's end, floored at 0: an end 20 minutes away gives
            // 1,200,000 ms. totalMs equals it, so progress starts at 100.
            remainingMs = (scheduleEndMs - System.currentTimeMillis()).coerceAtLeast(0L)
            totalMs = remainingMs
            focusPreset = null
            focusStartTimeMs = System.currentTimeMillis()
            segmentStartTimeMs = focusStartTimeMs

            // The schedule-end broadcast only finishes the activity. The receiver is registered as
            // not exported, so apps other than this one cannot send it.
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    finish()
                }
            }
            unlockReceiver = receiver
            val receiverFilter = IntentFilter("com.landevia.todo.action.SCHEDULE_LOCK_END")
            ContextCompat.registerReceiver(this, receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

            updateCountdownText()
            updateProgressBar()
        } else {
            isScheduledSession = false

            val preset: FocusPresetEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("extra_focus_preset", FocusPresetEntity::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<FocusPresetEntity>("extra_focus_preset")
            }

            // A preset in the intent always starts a fresh focus segment and persists it at once,
            // so a later restart can resume it.
            if (preset != null) {
                focusPreset = preset
                remainingMs = preset.focusDuration * 60_000L
                totalMs = remainingMs
                currentLoop = 0
                isRestPhase = false
                focusStartTimeMs = System.currentTimeMillis()
                segmentStartTimeMs = focusStartTimeMs
                totalPausedMs = 0L

                updateModeUiWithPreset(this, preset)
                saveSessionStart(this, preset, remainingMs, totalMs, focusStartTimeMs, segmentStartTimeMs, currentLoop, totalPausedMs, false)
                updateCountdownText()
                updateProgressBar()
            } else {
                val startPrefs = getSharedPreferences("focus_config", MODE_PRIVATE)
                // Resumes a saved session only while its stored segment end is still in the
                // future. For example, an end 90 s away gives a remainingMs of 90,000.
                if (startPrefs.getBoolean("lock_session_active", false)) {
                    val savedEndTimeMs = startPrefs.getLong("lock_session_segment_end_ms", 0L)
                    val nowMs = System.currentTimeMillis()
                    val remainingMsFromPref = savedEndTimeMs - nowMs

                    if (remainingMsFromPref > 0) {
                        val savedPreset = Constants.getFocusPresetFromPrefs(startPrefs)
                        // The planned length is floored at 1 ms, so updateProgressBar never
                        // divides by zero on a restored session.
                        val plannedMs = startPrefs.getLong("lock_session_planned_segment_ms", remainingMsFromPref).coerceAtLeast(1L)
                        val savedIsRestPhase = startPrefs.getString("lock_session_mode", "focus") == "rest"
                        val savedSessionStart = startPrefs.getLong("lock_session_start_ms", nowMs)
                        val savedSegmentStart = startPrefs.getLong("lock_current_segment_start_ms", savedSessionStart)
                        val savedLoop = startPrefs.getInt("lock_current_loop", 0)
                        val savedTotalRest = startPrefs.getLong("lock_total_rest_ms", 0L)

                        focusPreset = savedPreset
                        remainingMs = remainingMsFromPref
                        totalMs = plannedMs
                        isRestPhase = savedIsRestPhase
                        currentLoop = savedLoop
                        focusStartTimeMs = savedSessionStart
                        segmentStartTimeMs = savedSegmentStart
                        totalPausedMs = savedTotalRest
                        // A restored rest segment counts as paused from its start, so finishFocus
                        // deducts the rest that is still running.
                        pauseStartMs = if (isRestPhase) segmentStartTimeMs else 0L

                        updateCountdownText()
                        updateProgressBar()

                    } else {
                        getSharedPreferences("focus_config", MODE_PRIVATE).edit()
                            .remove("lock_session_active")
                            .remove("lock_session_mode")
                            .remove("lock_session_segment_end_ms")
                            .remove("lock_session_planned_segment_ms")
                            .remove("lock_session_start_ms")
                            .remove("lock_current_segment_start_ms")
                            .remove("lock_current_loop")
                            .remove("lock_total_rest_ms")
                            .apply()
                        val fallbackPreset = Constants.getFocusPresetFromPrefs(startPrefs)
                        focusPreset = fallbackPreset
                        remainingMs = fallbackPreset.focusDuration * 60_000L
                        totalMs = remainingMs
                        currentLoop = 0
                        isRestPhase = false
                        focusStartTimeMs = System.currentTimeMillis()
                        segmentStartTimeMs = focusStartTimeMs
                        totalPausedMs = 0L

                        updateModeUiWithPreset(this, fallbackPreset)
                        saveSessionStart(this, fallbackPreset, remainingMs, totalMs, focusStartTimeMs, segmentStartTimeMs, currentLoop, totalPausedMs, false)
                        updateCountdownText()
                        updateProgressBar()
                    }
                } else {
                    // No active session is saved, so a new one starts from the stored preset, just
                    // as in the expired case above.
                    val startPrefs2 = getSharedPreferences("focus_config", MODE_PRIVATE)
                    val fallbackPreset = Constants.getFocusPresetFromPrefs(startPrefs2)
                    focusPreset = fallbackPreset
                    remainingMs = fallbackPreset.focusDuration * 60_000L
                    totalMs = remainingMs
                    currentLoop = 0
                    isRestPhase = false
                    focusStartTimeMs = System.currentTimeMillis()
                    segmentStartTimeMs = focusStartTimeMs
                    totalPausedMs = 0L

                    updateModeUiWithPreset(this, fallbackPreset)
                    saveSessionStart(this, fallbackPreset, remainingMs, totalMs, focusStartTimeMs, segmentStartTimeMs, currentLoop, totalPausedMs, false)
                    updateCountdownText()
                    updateProgressBar()
                }
            }
        }

        // Both animations are loaded before any touch or click listener is attached, since those
        // listeners play them through handleSwipe and hideSecondLayer.
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down)

        binding.btnBackToFirstLayer.setOnClickListener(LockClickListener(this, 0))
        binding.btnSearch.setOnClickListener(LockClickListener(this, 3))
        binding.btnCloseSearch.setOnClickListener(LockClickListener(this, 4))
        binding.btnGamepad.setOnClickListener(LockClickListener(this, 5))
        binding.btnKeepScreenOn.setOnClickListener(LockClickListener(this, 6))
        binding.btnSoundSelect.setOnClickListener(LockClickListener(this, 7))
        binding.btnSoundExpand.setOnClickListener(LockClickListener(this, 8))
        binding.btnScreenRotate.setOnClickListener(LockClickListener(this, 9))
        binding.btnEarlyUnlock.setOnClickListener(LockClickListener(this, 10))

        binding.switchCountdownRingtone.isChecked =
            lockPrefs.getBoolean("countdown_ringtone_enabled", true)
        // The choice is written as soon as the switch changes; playCountdownRingtone reads the
        // same key.
        binding.switchCountdownRingtone.setOnCheckedChangeListener { _, isChecked ->
            lockPrefs.edit()
                .putBoolean("countdown_ringtone_enabled", isChecked)
                .apply()
        }

        binding.root.findViewById<View>(R.id.btn_exit_landscape)?.setOnClickListener(LockClickListener(this, 1))
        binding.btnShare?.setOnClickListener(LockClickListener(this, 2))
        // Consumes every touch on the first layer, so its child views do not get them and swipes
        // are read here instead.
        binding.llFirstLayer.setOnTouchListener { _, event ->
            handleSwipe(event)
            true
        }

        updateKeepScreenButtonTint()
        updateMusicButtonTint()

        appListAdapter = AppDrawerAdapter(LaunchAppListener(this))
        binding.rvApps.layoutManager = GridLayoutManager(this, 4)
        binding.rvApps.adapter = appListAdapter

        loadAppList()

        // Runs after the branches above have set remainingMs, so the timer counts the restored or
        // fresh segment.
        startCountdownTimer()

        // Only the locking modes start the list loads, the 400 ms poll and the window service;
        // Android O and later need startForegroundService.
        if (isLockEnabled) {
            loadWhitelistCache()
            loadBlacklistCache()
            mainHandler.post(hideRunnable)

            val serviceIntent = Intent(this, LockWindowService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        }

        // isRestPhase can be true here only for a restored session, so rest shows its own title
        // and hint instead of the mode's.
        if (isRestPhase) {
            showRestModeUi()
            loadAppList()
        } else {
            updateUIForMode()
        }

        updateLayoutForOrientation()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        handleSwipe(event)
        return super.onTouchEvent(event)
    }

    /**
     * Runs a poll tick at once, then a LockOrUsageBarTask 200 ms later with the package and time
     * cached before leaving. onPause posts the same task with 1 as its last argument instead of 0.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!isLockEnabled) return
        val cachedPkg = cachedPackageName
        val cachedTime = lastForegroundTimeMs
        mainHandler.post(hideRunnable)
        delayedHandler.postDelayed(LockOrUsageBarTask(this, cachedTime, cachedPkg, 0), 200)
    }

    /**
     * Each resume restarts the music and reloads both package lists, and mode 2 also refreshes its
     * entertainment state. With a launcher in front, the cached package and pending tasks are
     * dropped.
     */
    override fun onResume() {
        super.onResume()
        playBackgroundMusic()
        if (isLockEnabled) {
            loadWhitelistCache()
            loadBlacklistCache()
            if (focusMode == 2) {
                lifecycleScope.launch { resumeRefresh() }
            }
            val currentForegroundPackage = getCurrentForegroundPackageName()
            val isLauncherForeground = currentForegroundPackage?.let {
                isLauncherOrRecents(it)
            } == true
            lastResumeMs = 0L
            isResumeHandled = false
            if (isLauncherForeground) {
                cachedPackageName = null
                blockedPackageName = null
                delayedHandler.removeCallbacksAndMessages(null)
            } else {
                // A cache older than 3 s is discarded: a package cached at T is cleared by a
                // resume at T + 4000.
                if (cachedPackageName != null) {
                    val cacheAge = System.currentTimeMillis() - lastForegroundTimeMs
                    if (cacheAge > 3000) {
                        cachedPackageName = null
                        blockedPackageName = null
                    }
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onPause() {
        try {
            // Stops and releases the shared player before the superclass pause, then clears the
            // LockDownUtils fields so the next playBackgroundMusic starts fresh.
            LockDownUtils.player?.let { player ->
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            }
        } catch (e: Exception) {
            Log.e("LockBgMusic", "停止播放异常", e)
        }
        LockDownUtils.player = null
        LockDownUtils.currentSource = null
        super.onPause()
        // Skipped while finishing, so a session that is closing does not pull itself back in
        // front.
        if (isLockEnabled && !isFinishing) {
            val cachedPkg = cachedPackageName
            val cachedTime = lastForegroundTimeMs
            mainHandler.post(hideRunnable)
            delayedHandler.postDelayed(LockOrUsageBarTask(this, cachedTime, cachedPkg, 1), 200)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Entertainment usage resets only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing && focusMode == 2) {
            EntertainmentSessionState.usedSeconds = 0
            EntertainmentSessionState.currentPackage = null
        }
        try {
            if (unlockReceiver != null) {
                unregisterReceiver(unlockReceiver)
            }
        } catch (_: Exception) {}
        unlockReceiver = null
        countDownTimer?.cancel()
        unlockCardTimer?.cancel()
        delayCardTimer?.cancel()
        mainHandler.removeCallbacks(hideRunnable)
        cancelCheckRunnable()
        delayedHandler.removeCallbacksAndMessages(null)
        // Cancels any list loads still running, so they cannot assign into a destroyed activity.
        scope.cancel()
        if (isLockEnabled) {
            LockWindowService.stop(this)
        }
        EntertainmentFloatingWindowService.stop(this)
    }

    companion object {
        private const val DEFAULT_MODE = 0
    }
}

/** Shows the running preset's name on the lock, with its loop count when it repeats. */
fun updateModeUiWithPreset(activity: LockActivity, preset: FocusPresetEntity) {
    // For example, a preset with a loopCount of 3 shows its name followed by " · 3 轮"; a single
    // loop shows the name alone.
    activity.binding.tvHint.text = if (preset.loopCount > 1) "${preset.name} · ${preset.loopCount} 轮" else preset.name
}
