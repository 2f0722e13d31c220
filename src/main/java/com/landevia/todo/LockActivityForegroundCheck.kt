/*
 * Stores fresh usage stats and re-checks the blacklist limit. When the limit is reached, a visible
 * app list is collapsed and reset to its toggle label and icon, then the entertainment button is
 * updated.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

/**
 * 更新使用记录并检查黑名单上限；超限时收起应用列表并更新娱乐按钮。
 */
private suspend fun LockActivity.checkForegroundState(
    currentForegroundAppName: String,
    currentForegroundPackageName: String
) {
    AppLoader.updateUsageStatsToDatabase(this)
    checkBlacklistLimit()
    val isLimitExceeded = blacklistLimitReached
    refreshEntertainmentButton()
    if (isLimitExceeded) {
        if (isAppListVisible) {
            hideSecondLayer()
            isAppListVisible = false
            binding.appListToggleText.text = "应用列表"
            binding.appListToggleIcon.setImageResource(R.drawable.ic_gamepad)
            loadAppList()
        }
        updateEntertainmentButton()
    }
}
