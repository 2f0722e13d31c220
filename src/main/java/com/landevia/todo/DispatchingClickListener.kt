/*
 * Serves many unrelated click targets through one class. caseId picks the branch, and the untyped
 * first and second values are cast to what that branch expects. A mismatched pair therefore fails
 * with ClassCastException only when clicked. The branches toggle a weekday view, open confirm
 * dialogs, forward to adapter callbacks, copy text to the clipboard, or navigate and launch
 * coroutines on the owner's lifecycle. Any caseId outside 0 to 14 runs the whitelist branch.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.api.JadeProductDto
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.model.BlacklistReminderEntity
import com.landevia.todo.model.CheckinDayState
import com.landevia.todo.model.TodoWithInstance
import com.landevia.todo.theme.ThemeAccentPalette
import kotlinx.coroutines.launch
import app.ui.model.Ongoing as ChallengeCardState
import navigation.NavOptionsFactory as NavOptionsBuilder
import app.studyroom.JoinSearchRow
import app.ui.CardViewHolder
import app.ui.ConfigurableListAdapter
import app.ui.JadeProductAdapter
import app.ui.TodoListAdapter

/**
 * 按 [caseId] 分发的 [View.OnClickListener]。
 */
class DispatchingClickListener(
    val caseId: Int,
    val first: Any?,
    val second: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (caseId) {
            0 -> {
                val tv = first as TextView
                val fragment = second as AddTodoDialogFragment
                // AddTodoDialogClickListener case 3 later reads this flipped isActivated as the
                // weekday being selected. refreshDayView redraws the view.
                tv.isActivated = !tv.isActivated
                fragment.refreshDayView(tv)
            }
            1 -> {
                val dialog = first as androidx.appcompat.app.AlertDialog
                val fragment = second as AppSelectorFragment
                // The dialog is dismissed before the login check, so it closes even when the user
                // is signed out. A null userFlow value counts as signed out.
                dialog.dismiss()
                if (AuthManager.getInstance(fragment.requireContext()).userFlow.value == null) {
                    Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.findNavController()
                    .navigate(R.id.action_nav_app_selector_to_member_upgrade, null, null)
            }
            2 -> {
                val fragment = first as ChallengeCardFragment
                val dayState = second as CheckinDayState
                // Only an Ongoing state can be remade, and any other state ends the click without
                // a dialog. The cost shown comes from the current season.
                val ai = fragment.currentState as? ChallengeCardState ?: return
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("补卡")
                    .setMessage(
                        "为第${dayState.dayNumber}天补卡将消耗 ${ai.season.remakePointsCost} 努力值，确定吗？"
                    )
                    .setPositiveButton("确认补卡", ChallengeRemakeListener(fragment, ai, dayState))
                    .setNegativeButton("取消", null)
                    .show()
            }
            3 -> {
                val fragment = first as EntertainmentQuotaFragment
                val reminder = second as BlacklistReminderEntity
                val builder = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                builder.setTitle("删除提醒")
                builder.setMessage("确定要删除 ${reminder.minutes}分钟 的倒计时提醒吗？")
                // Deletion happens only on the positive button, through DialogActionListener2 case
                // 4. Cancel does nothing.
                builder.setPositiveButton("删除", DialogActionListener2(4, fragment, reminder))
                builder.setNegativeButton("取消", null)
                builder.show()
            }
            4 -> {
                val fragment = first as FeedbackFragment
                val uri = second as Uri
                // The list is changed first so that updateImageViews draws it without the removed
                // image.
                fragment.imageUris.remove(uri)
                fragment.updateImageViews()
            }
            5 -> {
                val adapter = first as TodoListAdapter
                val item = second as TodoWithInstance
                // The callback gets the opposite of the current state. For example, a completed
                // item asks to become incomplete.
                adapter.onToggleCompleted.invoke(item, !item.isCompleted)
            }
            6 -> {
                val adapter = first as JadeProductAdapter
                adapter.onProductClick.invoke(second as JadeProductDto)
            }
            7 -> {
                val dialog = first as androidx.appcompat.app.AlertDialog
                val activity = second as LockActivity
                // Disabling the button and the isDelayDialogOpen flag together keep a second tap
                // from consuming a card twice. The flag is set before the coroutine starts, so it
                // also guards while the suspend call is running. The countdown timer is cancelled
                // and cleared first so it cannot fire after the choice.
                v.isEnabled = false
                dialog.dismiss()
                activity.unlockCardTimer?.cancel()
                activity.unlockCardTimer = null
                activity.isDelayDialogShowing = false
                if (!activity.isDelayDialogOpen) {
                    activity.isDelayDialogOpen = true
                    activity.lifecycleScope.launch {
                        activity.consumeDelayCardAndAddBonus()
                    }
                }
            }
            8 -> {
                val fragment = first as LotteryWinShippingFragment
                val trackingNumber = second as String
                val cm = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(
                    ClipData.newPlainText("tracking", trackingNumber)
                )
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.lottery_shipping_copied,
                    Toast.LENGTH_SHORT
                ).show()
            }
            9 -> {
                val adapter = first as ConfigurableListAdapter
                val holder = second as CardViewHolder
                // bindingAdapterPosition is read at click time, so it follows moves in the list.
                // It is RecyclerView.NO_POSITION when the holder is not bound.
                adapter.onPrimaryAction.invoke(holder.bindingAdapterPosition)
            }
            10 -> {
                val fragment = first as ScheduleFragment
                val goalIntent = second as Intent
                // Any failure to start the intent, such as no matching activity, is swallowed with
                // no message.
                try {
                    fragment.startActivity(goalIntent)
                } catch (e: Exception) {
                    // 启动失败时忽略
                }
            }
            11 -> {
                val url = first as String?
                val ctx = second as Context
                // first may be null. A null or blank URL copies nothing and shows no toast.
                if (!url.isNullOrBlank()) {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("download_url", url))
                    Toast.makeText(ctx, "链接已复制", Toast.LENGTH_SHORT).show()
                }
            }
            12 -> {
                val fragment = first as StudyRoomJoinFragment
                val row = second as JoinSearchRow
                // joinRoom runs in the fragment's lifecycleScope, so it is cancelled if that
                // lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.joinRoom(row.joinCode) }
            }
            13 -> {
                val fragment = first as StudyRoomPublicFragment
                val row = second as JoinSearchRow
                val nav = fragment.findNavController()
                val prefill = row.joinCode
                // A null or blank join code navigates with no arguments.
                nav.navigate(
                    R.id.nav_study_room_join,
                    if (prefill != null && !prefill.isBlank()) bundleOf("prefillJoinCode" to prefill) else null,
                    NavOptionsBuilder.popUpTo(R.id.nav_study_room_hub, false)
                )
            }
            14 -> {
                // The cast only checks that first is a one-argument function. The palette type is
                // not checked until the call.
                val onPick = first as ((ThemeAccentPalette) -> Unit)
                onPick(second as ThemeAccentPalette)
            }
            else -> {
                // Same flow as case 1, but it follows the whitelist screen's upgrade route.
                val dialog = first as androidx.appcompat.app.AlertDialog
                val fragment = second as WhitelistFragment
                dialog.dismiss()
                if (AuthManager.getInstance(fragment.requireContext()).userFlow.value == null) {
                    Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.findNavController()
                    .navigate(R.id.action_nav_whitelist_to_member_upgrade, null, null)
            }
        }
    }
}
