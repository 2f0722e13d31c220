/*
 * Holds one feedback row's binding, the click callback passed down from the adapter, and a
 * per-holder formatter that the adapter uses for creation times.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView

import app.lockdown.DateUtils
import com.landevia.todo.databinding.ItemMyFeedbackRowBinding

import com.google.android.material.card.MaterialCardView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 反馈列表条目 ViewHolder。
 */
class FeedbackViewHolder(
    val binding: ItemMyFeedbackRowBinding,
    val onClick: (Long) -> Unit
) : RecyclerView.ViewHolder(binding.root as MaterialCardView) {

    /**
     * Uses a fixed pattern and locale, with the zone taken from DateUtils.timeZone instead of the
     * formatter's default zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).apply {
        timeZone = DateUtils.timeZone
    }
}
