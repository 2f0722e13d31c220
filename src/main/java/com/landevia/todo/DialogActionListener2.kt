/*
 * Runs the action picked by the constructor's action code when a dialog button is pressed,
 * choosing among thirteen branches (0 to 11 plus a default). It first casts the untyped target and
 * argument to the types that branch expects. A wrong type throws ClassCastException at click time,
 * not when the listener is built. The which argument is never read, so every button given this
 * listener runs the same action. Most branches launch a call in a lifecycle scope. Cases 1, 6, 7
 * and the default call straight into a view model without launching anything.
 */
package com.landevia.todo

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.lockdown.DateUtils
import app.todo.dao.PermissionUtils
import app.ui.model.Ongoing as ChallengeCardState
import com.landevia.todo.api.JadeProductDto
import com.landevia.todo.api.StudyRoomAnnouncementDto
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.model.BlacklistReminderEntity
import com.landevia.todo.model.ChallengeSeasonEntity
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.ScheduleEntity
import kotlinx.coroutines.launch

/**
 * 弹窗按钮回调，action 决定执行的操作：
 *
 * - case 0:  ShareFragment                (setupClickListeners)
 * - case 1:  AccountDeletionActivity      (verifyPassword，密码 trim 后判空)
 * - case 2:  ChallengeCardFragment        (performRegister)
 * - case 3:  ChallengeCardFragment        (performCheckin)
 * - case 4:  EntertainmentQuotaFragment   (createReminderItemView)
 * - case 5:  FocusPresetListFragment      (showDeleteConfirmDialog)
 * - case 6:  HabitFragment                (remove habit)
 * - case 7:  JadeDetailFragment           (onProductClick)
 * - case 8:  MemberUpgradeFragment        (launchWechatPay)
 * - case 9:  ScheduleFragment             (showDeleteConfirmDialog)
 * - case 10: StudyRoomDetailFragment      (onRankLongClick)
 * - case 11: StudyRoomDetailFragment      (markAnnouncementRead)
 * - 其他:    WhitelistFragment            (remove whitelist)
 */
class DialogActionListener2(
    private val action: Int,
    private val target: Any,
    private val argument: Any
) : DialogInterface.OnClickListener {

    /**
     * Because which is ignored, the caller must attach this listener only to the button that
     * should trigger the action.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // ShareFragment.kt
                val inviterCode = argument as String
                // The code runs inside the fragment's lifecycleScope, so the inviter-code
                // submission is cancelled if the fragment is destroyed before it finishes.
                val fragment = target as ShareFragment
                fragment.lifecycleScope.launch {
                    fragment.invokeSubmitInviterCode(fragment, inviterCode)
                }
            }
            1 -> {
                // AccountDeletionActivity.kt
                val input = target as EditText
                val activity = argument as AccountDeletionActivity
                // Surrounding whitespace is trimmed before the check, so " abc " submits "abc".
                // Input of only spaces ends up empty and shows the toast instead of submitting.
                val password = input.text.toString().trim()
                if (password.isBlank()) {
                    android.widget.Toast.makeText(activity, "请输入密码", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    activity.viewModel.submitPassword(password)
                }
            }
            2 -> {
                // ChallengeCardFragment.kt
                val season = argument as ChallengeSeasonEntity
                val fragment = target as ChallengeCardFragment
                fragment.lifecycleScope.launch {
                    // Only the season's id reaches performRegister; the rest of the entity is not
                    // used.
                    fragment.performRegister(season.id)
                }
            }
            3 -> {
                // ChallengeCardFragment.kt
                val state = argument as ChallengeCardState
                val fragment = target as ChallengeCardFragment
                fragment.lifecycleScope.launch {
                    // Check-in is for today; the state only tells that one is open.
                    fragment.performCheckin(DateUtils.today())
                }
            }
            4 -> {
                // EntertainmentQuotaFragment.kt
                val reminder = argument as BlacklistReminderEntity
                val fragment = target as EntertainmentQuotaFragment
                fragment.lifecycleScope.launch {
                    // The whole reminder entity is passed, so deleteReminderItem can pick whatever
                    // it needs from it.
                    fragment.deleteReminderItem(reminder)
                }
            }
            5 -> {
                // FocusPresetListFragment.kt
                val preset = argument as FocusPresetEntity
                val fragment = target as FocusPresetListFragment
                fragment.lifecycleScope.launch {
                    fragment.invokeDeletePreset(fragment, preset)
                }
            }
            6 -> {
                // HabitFragment.kt
                val habit = argument as HabitEntity
                val fragment = target as HabitFragment
                // No coroutine is launched here; delete is called directly on the click thread.
                fragment.viewModel.delete(habit)
            }
            7 -> {
                // JadeDetailFragment.kt
                val product = argument as JadeProductDto
                val fragment = target as JadeDetailFragment
                // Both callbacks are empty, so this listener does nothing with the exchange
                // result.
                fragment.viewModel.exchange(
                    product,
                    onSuccess = { },
                    onError = { _ -> }
                )
            }
            8 -> {
                // MemberUpgradeFragment.kt
                val planKey = argument as String
                val fragment = target as MemberUpgradeFragment
                // The code uses the view lifecycle's scope, which is cancelled when the fragment's
                // view is destroyed. That can happen earlier than the fragment's own
                // lifecycleScope.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.invokeLaunchWechatPay(fragment, planKey)
                }
            }
            9 -> {
                // ScheduleFragment.kt
                val item = argument as ScheduleEntity
                val fragment = target as ScheduleFragment
                fragment.lifecycleScope.launch {
                    fragment.deleteSchedule(item)
                }
            }
            10 -> {
                // StudyRoomDetailFragment.kt
                val entry = argument as StudyRoomLeaderboardEntryDto
                val fragment = target as StudyRoomDetailFragment
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // Exceptions from kickMember are caught by runCatching. On success the screen
                    // is refreshed with showLoading and reset both true; on failure the error goes
                    // to PermissionUtils.showError.
                    runCatching { fragment.repository().kickMember(fragment.roomId, entry.userId) }
                        .onSuccess { fragment.refresh(showLoading = true, reset = true) }
                        .onFailure { PermissionUtils.showError(fragment, it) }
                }
            }
            11 -> {
                // StudyRoomDetailFragment.kt
                val announcement = argument as StudyRoomAnnouncementDto
                val fragment = target as StudyRoomDetailFragment
                fragment.lifecycleScope.launch {
                    // Only a failure is reported; a successful mark-as-read triggers no refresh
                    // here.
                    runCatching { fragment.repository().markAnnouncementRead(fragment.roomId, announcement.id) }
                        .onFailure { PermissionUtils.showError(fragment, it) }
                }
            }
            else -> {
                // WhitelistFragment.kt
                val app = argument as AppRestrictionEntity
                val fragment = target as WhitelistFragment
                // removeFromWhitelist is not awaited, so the toast is shown whatever the outcome
                // of the removal.
                fragment.viewModel.removeFromWhitelist(app.packageName)
                android.widget.Toast.makeText(
                    fragment.requireContext(),
                    "已移除 ${app.appName}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
