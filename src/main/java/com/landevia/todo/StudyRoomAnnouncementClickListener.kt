/*
 * Handles the two buttons of the announcement edit screen. Action 0 navigates up; any other action
 * validates the trimmed text and then submits it. The checks run in order: empty text, member
 * length limit, hard 500-character cap, and for new announcements only, the count limit. The first
 * failing check shows a message and returns, so submit runs only when all of them pass. Limits
 * below a threshold (500 characters, 20 items) lead to the member upgrade prompt; otherwise a
 * plain save error is shown.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch

/**
 * 公告编辑界面点击回调
 *
 * 0 — 返回
 * 其他 — 保存公告（同时检查长度和数量限制）
 */
class StudyRoomAnnouncementClickListener(
    private val owner: StudyRoomAnnouncementEditFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> owner.findNavController().navigateUp()
            else -> {
                // Null text becomes "" through orEmpty, so the empty check also covers a missing
                // value.
                val content = owner.binding.etContent.text?.toString()?.trim().orEmpty()

                // 长度锁：空检查
                if (content.isEmpty()) {
                    owner.showSaveError(owner.getString(R.string.study_room_announcement_content_empty))
                    return
                }

                // 长度锁：会员字数限制
                if (content.length > owner.contentMaxLength && owner.contentMaxLength < 500) {
                    owner.showMemberUpgradePrompt(
                        owner.getString(R.string.study_room_announcement_content_too_long, owner.contentMaxLength)
                    )
                    return
                }

                // 长度锁：客户端硬上限
                if (content.length > 500) {
                    val maxLen = 500
                    // With 501 characters, the counter string is formatted with 501 and 500 and
                    // gets the over-limit suffix.
                    val contentLengthText = owner.getString(
                        R.string.study_room_announcement_char_counter,
                        content.length, maxLen
                    )
                    owner.showSaveError("$contentLengthText，已超过单条字数上限")
                    return
                }

                // 数量锁：新建公告时检查
                if (owner.isNewAnnouncement()) {
                    val currentCount = owner.itemCount
                    val maxItems = owner.retentionMax
                    // The comparison is >=, so with retentionMax 5 and itemCount 5 a sixth
                    // announcement is blocked.
                    if (currentCount >= maxItems) {
                        // Under 20 the message includes the current count and is shown as an
                        // upgrade prompt. At 20 or more the member message is shown as a plain
                        // save error.
                        val msg = if (maxItems < 20) {
                            owner.getString(
                                R.string.study_room_announcement_retention_blocked,
                                currentCount
                            )
                        } else {
                            owner.getString(R.string.study_room_announcement_retention_blocked_member)
                        }
                        if (owner.retentionMax < 20) {
                            owner.showMemberUpgradePrompt(msg)
                        } else {
                            owner.showSaveError(msg)
                        }
                        return
                    }
                }

                // 执行保存
                owner.lifecycleScope.launch {
                    // The code reaches this point only after every check above has passed.
                    owner.submit(content)
                }
            }
        }
    }
}
