package com.landevia.todo

// 切换娱乐区层
suspend fun LockActivity.toggleBlacklistViewImpl() {
    // The limit is checked first so blacklistLimitReached is current. When it is reached, the view
    // is not toggled and the delay card dialog is shown instead.
    checkBlacklistLimit()
    if (blacklistLimitReached) {
        showDelayCardConfirmDialog()
        return
    }

    isAppListVisible = !isAppListVisible
    if (isAppListVisible) {
        // 显示娱乐区：标题用 blacklist_apps，app_placeholder 图标
        binding.tvTabApps.text = getString(R.string.blacklist_apps)
        binding.btnGamepad.setImageResource(R.drawable.ic_app_placeholder)
    } else {
        // 收起：显示"应用列表"，gamepad 图标
        binding.tvTabApps.text = "应用列表"
        binding.btnGamepad.setImageResource(R.drawable.ic_gamepad)
    }

    loadAppList()
}
