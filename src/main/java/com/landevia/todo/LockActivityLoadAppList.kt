/*
 * Picks a load mode, fills the adapter and app count, shows either the list or the empty view, and
 * in blacklist mode re-checks the limit.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

internal suspend fun LockActivity.loadAppListAndRefresh() {
    // During rest the mode is 1 if the preset whitelists rest apps, and 0 otherwise, including
    // when there is no preset; outside rest the focus mode is used as is.
    val mode = if (isRestPhase) {
        val hasWhitelist = focusPreset?.restPermissionWhitelist == true
        if (hasWhitelist) 1 else 0
    } else {
        focusMode
    }
    val forceEnable = !isRestPhase && isAppListVisible
    AppLoader.loadApps(this, mode, forceEnable, { allowedPackages = it }) { allApps = it }
    appListAdapter.submitList(allApps)
    binding.tvAppCount.text = "共 ${allApps.size} 个应用"

    if (allApps.isEmpty()) {
        binding.rvApps.visibility = android.view.View.GONE
        binding.llEmpty.visibility = android.view.View.VISIBLE
    } else {
        binding.rvApps.visibility = android.view.View.VISIBLE
        binding.llEmpty.visibility = android.view.View.GONE
    }

    // 黑名单模式下加载完列表后检查上限并刷新娱乐按钮
    if (focusMode == 2) {
        checkBlacklistLimit()
        refreshEntertainmentButton()
    }
}
