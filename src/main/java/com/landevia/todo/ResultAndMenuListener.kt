/*
 * Acts both as an activity-result callback and as a toolbar menu listener for several screens, and
 * kind selects both the branch and the class that target is cast to. Because each branch casts
 * target to the type it expects, a kind that does not match its target throws ClassCastException
 * when the callback fires. Result kinds 0 to 2 each name a screen, and any other kind means a
 * ProfileFragment. Menu kinds 5 and 4 name a screen, and any other kind means a
 * StudyRoomAnnouncementDetailFragment. The two methods share no state beyond the two constructor
 * values.
 */
package com.landevia.todo

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.findNavController

class ResultAndMenuListener(
        private val target: Any,
        private val kind: Int
) : ActivityResultCallback<ActivityResult>, androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                val activity = target as LockActivity
                // The pending action runs only for an OK result on an activity that is not
                // finishing; any other outcome discards it.
                if (result.resultCode == android.app.Activity.RESULT_OK && !activity.isFinishing) {
                    // cachedText names the action waiting on this result. Null means nothing was
                    // waiting, and the result is then ignored.
                    val captchaType = activity.cachedText
                    if (captchaType != null) {
                        // Each known value clears cachedText before acting, so the action cannot
                        // run twice. An unknown value is left in place.
                        when (captchaType) {
                            // 启动分享页面
                            "share" -> {
                                activity.cachedText = null
                                val shareIntent = Intent(activity, ShareActivity::class.java)
                                activity.startActivity(shareIntent)
                            }
                            // 显示延迟卡确认对话框
                            "delay_card" -> {
                                activity.cachedText = null
                                activity.showDelayCardConfirmDialog()
                            }
                            // 显示提前解锁确认对话框
                            "early_unlock" -> {
                                activity.cachedText = null
                                
                                activity.showEarlyUnlockConfirmDialog()
                            }
                        }
                    }
                } else {
                    activity.cachedText = null
                }
            }
            1 -> {
                val activity = target as LoginActivity
                if (result.resultCode == RESULT_OK) {
                    // A missing or blank phone leaves the field unchanged.
                    val phone = result.data?.getStringExtra("extra_phone")
                    if (!phone.isNullOrBlank()) activity.binding.etPhone.setText(phone)
                }
            }
            2 -> {
                val fragment = target as MineFragment
                // The isAdded check keeps requireContext from throwing on a detached fragment.
                if (result.resultCode == RESULT_OK && fragment.isAdded) {
                    android.widget.Toast.makeText(fragment.requireContext(), "登录成功", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val fragment = target as ProfileFragment
                if (result.resultCode == RESULT_OK) {
                    // User info is reloaded only on OK; a cancelled result keeps the data already
                    // shown.
                    fragment.viewModel.loadUserInfo()
                }
            }
        }
    }
    /**
     * Returning true marks the click as handled, while false leaves the item to other handlers.
     */
    override fun onMenuItemClick(item: android.view.MenuItem): Boolean {
        return when (kind) {
            // action_share_refresh：刷新分享数据
            5 -> {
                val fragment = target as ShareFragment
                if (item.itemId == R.id.action_share_refresh) {
                    fragment.inviteViewModel.refresh { success, message ->
                        if (!fragment.isAdded) return@refresh
                        // The callback may arrive after the fragment has gone, hence the early
                        // return when it is not added. On success the toast shows a fixed message;
                        // on failure it shows the given message, or a fallback when that is null.
                        android.widget.Toast.makeText(
                                fragment.requireContext(),
                                if (success) "邀请码已刷新" else (message ?: "刷新失败"),
                                android.widget.Toast.LENGTH_SHORT
                        )
                                .show()
                    }
                    // True is returned right away, before the refresh finishes.
                    true
                } else false
            }
            // action_history：导航到奖励记录
            4 -> {
                val fragment = target as ReferralRewardFragment
                if (item.itemId == R.id.action_history) {
                    // 当前目的地不匹配时不执行操作
                    val navController = fragment.findNavController()
                    // This fragment can sit under two destinations, each with its own history
                    // action, so the current id picks the matching one. Any other id navigates
                    // nowhere but still reports the click as handled.
                    val destination = navController.currentDestination?.id
                    if (destination == R.id.nav_referral_reward) {
                        navController.navigate(R.id.action_nav_referral_reward_to_nav_referral_reward_history)
                    } else if (destination == R.id.nav_referral_reward_standalone) {
                        navController.navigate(R.id.action_nav_referral_reward_standalone_to_nav_referral_reward_history_standalone)
                    }
                    true
                } else false
            }
            // action_delete：确认删除公告
            else -> {
                val fragment = target as StudyRoomAnnouncementDetailFragment
                if (item.itemId == R.id.action_delete) {
                    fragment.showDeleteConfirm()
                    true
                } else false
            }
        }
    }
}
