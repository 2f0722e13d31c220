/*
 * Runs a polling loop on the lock screen that watches which app is in the foreground and pulls
 * LockActivity back in front when needed. The mode value selects one of two jobs. Mode 0 reads the
 * current foreground package and compares it with state kept on LockActivity (focused, cached,
 * blocked and last-foreground packages, resume timing). It then either brings the activity to
 * front, records a blocked target, or just waits, and every path reposts itself on mainHandler
 * after unusedDelayMs. Any other mode is a periodic tick for focus mode 2 that reposts
 * activity.checkRunnable rather than itself.
 */
package com.landevia.todo

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 前台应用检测定时器
 */
class ForegroundCheckRunnable(
    val activity: LockActivity,
    val mode: Int
) : Runnable {
            override fun run() {
              when (mode) {
                // Wrapping the body in run lets each branch reschedule and then leave early with
                // return@run.
                0 -> run {
                    if (activity.isLockEnabled && !activity.isFinishing && !activity.isDestroyed) {
                        val pkg = activity.getCurrentForegroundPackageName()
                        // The delay is read once, so every repost in this pass uses the same
                        // value.
                        val delay = activity.unusedDelayMs
                        
                        // 前台包名为空但有活跃会话时，只清除拦截记录
                        if (pkg == null && activity.isSessionActive()) {
                            // A null foreground reading during an active session only clears the
                            // blocked record; focus state is left alone and nothing is brought to
                            // front.
                            activity.blockedPackageName = null
                            activity.mainHandler.postDelayed(this, delay)
                            return@run
                        }

                        // Only bring to front if user actually returned to our package.
                        if (pkg == activity.packageName && !activity.isSessionActive()) {
                            activity.bringToFront(reset = true)
                            activity.mainHandler.postDelayed(this, delay)
                            return@run
                        }

                        // Our own package during an active session clears the blocked record,
                        // marks our package as focused and does nothing else.
                        if (pkg == activity.packageName) {
                            activity.blockedPackageName = null
                            activity.focusedPackageName = pkg
                            activity.mainHandler.postDelayed(this, delay)
                            return@run
                        }

                        // 记录当前聚焦的应用
                        val focusChanged = pkg != activity.focusedPackageName
                        val foregroundChanged = pkg != activity.cachedPackageName
                        if (focusChanged) {
                            activity.focusedPackageName = pkg
                        }
                        
                        // cachedPackageName is updated before the coroutine starts, so later
                        // passes that see the same package do not notify again.
                        if (foregroundChanged && activity.focusMode == 2) {
                            activity.cachedPackageName = pkg
                            activity.lifecycleScope.launch {
                                notifyForegroundChanged(activity)
                            }
                        }
                        
                        val lastPkg = activity.lastForegroundPackage
                        // For example, with longDelayMs = 3000, lastForegroundTimeMs set 1200 ms
                        // ago and lastPkg a package that shouldBlockPackage accepts, this is true;
                        // at 3000 ms or more, or with a null lastPkg, it is false.
                        val isLaunching = (lastPkg != null) && (System.currentTimeMillis() - activity.lastForegroundTimeMs < activity.longDelayMs) && activity.shouldBlockPackage(lastPkg)
                            
                        // 桌面或最近任务键处理
                        if (pkg != null && activity.isLauncherOrRecents(pkg)) {
                            // 刚启动的应用不调用 bringToFront
                            if (!isLaunching) {
                                val now = System.currentTimeMillis()
                                // Zero means no start time yet, so the first launcher reading
                                // starts the clock and shouldReset is false on that pass.
                                if (activity.lastResumeMs == 0L) {
                                    activity.lastResumeMs = now
                                }
                                // For example, with shortDelayMs = 500, lastResumeMs = 10000 and
                                // now = 10600, 600 >= 500 gives true once; isResumeHandled then
                                // stays true, so later passes pass false.
                                val shouldReset = (now - activity.lastResumeMs >= activity.shortDelayMs) && !activity.isResumeHandled
                                if (shouldReset) {
                                    activity.isResumeHandled = true
                                }
                                activity.bringToFront(reset = true, resetFlag = shouldReset)
                            }
                            activity.mainHandler.postDelayed(this, delay)
                            return@run
                        }

                        // When the reading is null, the last foreground package and then the last
                        // blocked package stand in, so a lost reading can still keep blocking the
                        // previous app.
                        val blockingTarget = if (pkg != null) pkg else (activity.lastForegroundPackage ?: activity.blockedPackageName)
                        if (!focusChanged && blockingTarget != pkg) {
                        }

                        val shouldBlockTarget = blockingTarget != null && activity.shouldBlockPackage(blockingTarget)
                        if (focusChanged || blockingTarget != pkg) {
                            if (blockingTarget != null && activity.allowedPackages.contains(blockingTarget)) {
                            }
                            if (blockingTarget != null && activity.blockedPackages.contains(blockingTarget)) {
                            }
                        }

                        if (shouldBlockTarget) {
                            // Only focus mode 2 with a target in blockedPackages takes the
                            // throttled recording and limit path below.
                            val isGamepadFile = activity.focusMode == 2 && blockingTarget != null && activity.blockedPackages.contains(blockingTarget)
                            if (isGamepadFile) {
                                val now = System.currentTimeMillis()
                                // Attempts are recorded at most once every 30000 ms: with passes
                                // at 0 s, 10 s and 31 s, only 0 s and 31 s record, if the first is
                                // 30 s or more after lastCheckMs.
                                if (now - activity.lastCheckMs >= 30_000) {
                                    activity.lastCheckMs = now
                                    activity.lifecycleScope.launch {
                                        recordBlockedAttempt(activity, blockingTarget, pkg)
                                    }
                                }
                                // Once the limit is reached, the app list is collapsed back to its
                                // default title, icon and contents before the lock screen comes to
                                // front.
                                if (activity.blacklistLimitReached) {
                                    // 收起应用列表
                                    if (activity.isAppListVisible) {
                                        activity.hideSecondLayer()
                                        activity.isAppListVisible = false
                                        activity.binding.appListTitle.text = "应用列表"
                                        activity.binding.gamepadIcon.setImageResource(R.drawable.ic_gamepad)
                                        activity.loadAppList()
                                    }
                                    activity.bringToFront()
                                    activity.mainHandler.postDelayed(this, delay)
                                    return@run
                                }
                            }
                            val wasBlocked = (blockingTarget == activity.blockedPackageName)
                            // Storing the target lets a later null reading fall back to it.
                            activity.blockedPackageName = blockingTarget
                            
                            // 已处理刚启动的应用时清除启动记录
                            if (isLaunching && pkg != null && pkg == lastPkg) {
                                activity.lastForegroundPackage = null
                            }
                            
                            activity.mainHandler.postDelayed(this, delay)
                        } else {
                            // Reached when there is no target or shouldBlockPackage rejects it.
                            val isSessionActive = activity.isSessionActive()
                            val targetChanged = !focusChanged && (blockingTarget == pkg)
                            
                            if (blockingTarget == null) {
                                // With no target but a blocked app launched recently, the pass
                                // only waits.
                                if (isLaunching) {
                                    activity.mainHandler.postDelayed(this, delay)
                                } else {
                                    if (!isSessionActive) {
                                        activity.bringToFront()
                                    }
                                    activity.mainHandler.postDelayed(this, delay)
                                }
                            } else {
                                // Without an active session, even a non-blocked app brings the
                                // lock screen back.
                                if (!isSessionActive) {
                                    activity.bringToFront()
                                }
                                activity.mainHandler.postDelayed(this, delay)
                            }
                        }
                    } else {
                        // Nothing is reposted here, so the loop stops until something posts this
                        // runnable again.
                        activity.mainHandler.removeCallbacks(activity.hideRunnable)
                    }
                }
                else -> run {
                    // 定时周期更新
                    if (activity.focusMode == 2 && activity.isCheckScheduled) {
                        val interval = activity.tickIntervalMs
                        val intervalSeconds = interval / 1000
                        
                        activity.lifecycleScope.launch {
                            notifyPeriodicUpdate(activity)
                        }
                        
                        // This reposts checkRunnable, not this instance; when checkRunnable is
                        // null the ticks stop.
                        activity.checkRunnable?.let { activity.mainHandler.postDelayed(it, interval) }
                    } else {
                        // Leaving focus mode 2 or unscheduling the check ends the tick through
                        // cancelCheckRunnable.
                        activity.cancelCheckRunnable()
                    }
                }
              }
            }
        }
