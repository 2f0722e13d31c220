/*
 * Sends one EditText's text events to the fragment picked by mode, casting target to that
 * fragment's type, so a mode and fragment that don't match throw on the cast. Mode 0 sends each
 * keystroke to the app-search view model. Mode 1 trims feedback text to 99 code points and updates
 * a counter. Mode 2 shows or hides rest settings from a number, and any other mode asks the
 * announcement fragment to recount.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import com.landevia.todo.AppSelectorFragment
import com.landevia.todo.FeedbackFragment
import com.landevia.todo.StudyRoomAnnouncementEditFragment
import kotlin.text.toIntOrNull

/**
 * 统一处理各页面输入框的TextWatcher逻辑（应用搜索框、反馈内容、数量输入、公告编辑等）
 */
internal class InputTextWatcher(
    private val mode: Int,
    private val target: androidx.fragment.app.Fragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Only mode 0 reacts while typing: it sets the app search keyword.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> { // 应用选择页搜索框监听
                val query = s.toString()
                val f = target as AppSelectorFragment
                f.viewModel.updateSearchKeywordState(query)
            }
        }
    }
    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {}
            1 -> { // 用户反馈内容字符计数校验（最大99字）
                val f = target as FeedbackFragment
                val b = f.binding!!
                val b2 = b.etContent
                val rawTxt = s?.toString() ?: ""
                // Counts code points, so an emoji stored as a surrogate pair counts as one
                // character.
                val codeUnitCount = rawTxt.codePointCount(0, rawTxt.length)
                val clamped = if (codeUnitCount <= 99) {
                    rawTxt
                } else {
                    // Copies whole code points up to 99, so a surrogate pair is never split the
                    // way a plain substring cut could split it.
                    val sb = StringBuilder()
                    var count = 0
                    for (cp in rawTxt.codePoints()) {
                        if (count >= 99) break
                        sb.appendCodePoint(cp)
                        count++
                    }
                    sb.toString()
                }
                if (clamped != rawTxt) {
                    // The watcher detaches while writing the trimmed text, because otherwise
                    // setText would call afterTextChanged again; the cursor is then moved to the
                    // end.
                    b2.removeTextChangedListener(this)
                    b2.setText(clamped)
                    b2.setSelection(clamped.length)
                    b2.addTextChangedListener(this)
                }
                f.binding!!.tvCounter.text = "${clamped.codePointCount(0, clamped.length)}/100"
            }
            2 -> { // 数量输入监听：大于 1 时显示附加选项
                // Empty or non-numeric input counts as 1 and hides the layout: "3" shows it, while
                // "" and "1" hide it.
                val input = s.toString().toIntOrNull() ?: 1
                val u = target as FocusPresetEditFragment
                u.binding!!.layoutRestSettings.visibility = if (input <= 1) android.view.View.GONE else android.view.View.VISIBLE
            }
            else -> { // 公告内容变化时更新字数统计
                val f = target as StudyRoomAnnouncementEditFragment
                f.updateCharCounter()
            }
        }
    }
}
