/*
 * Handles a view click with one of four behaviours chosen by action, after casting primary, owner
 * and payload to the types that action expects. Action 0 sends a reminder checkbox's state to
 * EntertainmentQuotaFragment. Action 1 builds share text and opens the system chooser. Action 2
 * hands a chest to a callback only when its status is PENDING. Any other value toggles a legend
 * checkbox through LegendAdapter, which may refuse the change. A wrong argument type throws
 * ClassCastException when the view is clicked.
 */
package com.landevia.todo

import app.ui.ConfigurableListAdapter as LegendAdapter
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.api.ReferralChestDto
import com.landevia.todo.model.BlacklistReminderEntity
import com.landevia.todo.model.StatisticsType
import kotlinx.coroutines.launch
import app.dialog.LegendViewHolder

/**
 * OnClickListener 通用加工类。
 *
 * @param primary 第一主要参数（见每个 action 的语义）
 * @param owner   Fragment、Adapter 或回调实例
 * @param payload 附加参数（实体对象或字符串）
 * @param action  动作索引，定义如下：
 *   #0 = 提醒项 CheckBox 复选框点击
 *   #1 = 分享按钮点击（primary=appName, owner=ShareFragment, payload=inviteCode）
 *   #2 = 宝箱点击回调（primary=chestStatus, owner=onClick 回调, payload=ReferralChestDto）
 *   其他 = LegendAdapter 复选框点击（primary=LegendViewHolder, owner=LegendAdapter, payload=StatisticsType）
 */
class ViewActionListener(
    private val primary: Any?,
    private val owner: Any,
    private val payload: Any?,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // #0 - EntertainmentQuotaFragment.createReminderItemView
                val cb = primary as CheckBox
                val fragment = owner as EntertainmentQuotaFragment
                val reminder = payload as BlacklistReminderEntity
                // CompoundButton toggles itself before calling its click listener, so isChecked is
                // already the new state here.
                val enabled = cb.isChecked
                fragment.lifecycleScope.launch {
                    fragment.toggleReminderEnabled(reminder, enabled)
                }
            }
            1 -> {
                // #1 - ShareFragment
                val appName = primary as String?
                val fragment = owner as ShareFragment
                val inviteCode = payload as String?

                if (appName.isNullOrBlank()) return

                // A null or blank invite code selects the text variant that has only the app name;
                // otherwise both values are formatted in.
                val text = if (inviteCode.isNullOrBlank()) {
                    fragment.getString(R.string.share_app_share_text_no_invite, appName)
                } else {
                    fragment.getString(R.string.share_app_share_text, appName, inviteCode)
                }

                // ACTION_SEND with text/plain lets any app that accepts plain text receive the
                // message, with the app name as its subject.
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                    putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name))
                }
                // Wrapping the intent in a chooser shows the picker with the given title rather
                // than reusing a default app.
                fragment.startActivity(
                    Intent.createChooser(sendIntent, fragment.getString(R.string.share_app_share_to))
                )
            }
            2 -> {
                // #2 - 宝箱点击，仅 PENDING 状态回调
                val chestStatus = primary as String
                val onClick = owner as (ReferralChestDto) -> Unit
                val chest = payload as ReferralChestDto
                // The comparison is exact and case-sensitive; any other status string leaves the
                // callback uncalled.
                if (chestStatus == "PENDING") {
                    onClick.invoke(chest)
                }
            }
            else -> {
                // LegendAdapter
                val holder = primary as LegendViewHolder
                val legendAdapter = owner as LegendAdapter
                val item = payload as StatisticsType

                val binding = holder.binding
                val currentlyChecked = (binding.checkbox as CheckBox).isChecked
                // The new state is computed from the checkbox instead of taken from the click. The
                // adapter can then accept or reject it before the box changes.
                val newCheckedState = !currentlyChecked

                // If onSecondaryAction returns false, the checkbox keeps its old checked and
                // enabled state and nothing else happens.
                if (legendAdapter.onSecondaryAction(item, newCheckedState)) {
                    (binding.checkbox as CheckBox).isChecked = newCheckedState
                    // 未勾选且已选满 4 项时禁用
                    val enabled = newCheckedState || legendAdapter.selectedSet.size < 4
                    (binding.checkbox as CheckBox).isEnabled = enabled
                    // The selection size is read after onSecondaryAction, so it includes any
                    // change that call made. notifyItems then runs last.
                    legendAdapter.onPrimaryAction(legendAdapter.selectedSet.size)
                    legendAdapter.notifyItems()
                }
            }
        }
    }
}
