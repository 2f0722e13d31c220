/*
 * Recomputes the remaining entertainment time and shows it in the limit text when not in
 * landscape. It also shows it in the tab label while the app list is open. It then rechecks the
 * limit and closes the list if the limit has been reached.
 */
package com.landevia.todo

import android.content.res.Configuration
import android.view.View
import com.landevia.todo.utils.EntertainmentLimitManager

// 更新娱乐时间限制显示
suspend fun LockActivity.updateEntertainmentLimitImpl() {
    val isTodayEmpty = blockedPackages.isEmpty()
    // Integer division drops the remainders. For example, 5,430,000 ms gives 5430 s, which gives
    // 90 minutes and shows as 1小时30分钟.
    val remainingSeconds = EntertainmentLimitManager.getRemainingMs(this@updateEntertainmentLimitImpl) / 1000
    val totalMinutes = remainingSeconds / 60

    // 非横屏时更新 remainingTimeText
    if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
        if (isTodayEmpty) {
            binding.tvEntertainmentLimit.text = getString(R.string.blacklist_empty)
        } else {
            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60
            // The hours part is left out below one hour, so 59 minutes shows only 分钟.
            val timeText = if (hours > 0) {
                "今日娱乐余额：" + hours + "小时" + minutes + "分钟"
            } else {
                "今日娱乐余额：" + minutes + "分钟"
            }
            binding.tvEntertainmentLimit.text = timeText
        }
    }

    // 如果应用列表显示，更新其中的剩余时间到 toggleLabel
    if (isAppListVisible && binding.llSecondLayer.visibility == View.VISIBLE) {
        // With no blocked packages, the label shows only the blacklist title and no time.
        binding.tvTabApps.text = if (!isTodayEmpty) {
            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60
            val timeText = if (hours > 0) {
                "剩余" + hours + "小时" + minutes + "分钟"
            } else {
                "剩余" + minutes + "分钟"
            }
            getString(R.string.blacklist_apps) + " " + timeText
        } else {
            getString(R.string.blacklist_apps)
        }
    }

    // 检查并更新娱乐功能状态
    checkBlacklistLimit()

    // 刷新娱乐按钮显示
    refreshEntertainmentButton()

    // 如果已达上限且应用列表正在显示，收起 second_layer
    if (blacklistLimitReached && isAppListVisible) {
        // This resets the label and icon to the same collapsed state that toggleBlacklistView
        // sets, and then reloads the list.
        hideSecondLayer()
        isAppListVisible = false
        binding.tvTabApps.text = "应用列表"
        binding.btnGamepad.setImageResource(R.drawable.ic_gamepad)
        loadAppList()
    }
}
