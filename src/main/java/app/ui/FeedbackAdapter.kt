package app.ui

import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.todo.dao.LockDownRecordDao

import com.bumptech.glide.c_2
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.api.UserFeedbackListItemDto
import com.landevia.todo.theme.ThemeAccentPalette

import java.util.Date

import service.ColorResolver

/**
 * 反馈列表适配器，条目布局为 item_my_feedback_row。
 */
class FeedbackAdapter(
    val onClick: (Long) -> Unit
) : ListAdapter<UserFeedbackListItemDto, FeedbackViewHolder>(
    DIFF_CALLBACK
) {

    companion object {
        /**
         * Mode 2 picks the diff rules for feedback items.
         */
        val DIFF_CALLBACK = MultiTypeDiffCallback(2)
    }

    override fun g(parent: RecyclerView, viewType: Int): FeedbackViewHolder {
        // Inflates the row but does not attach it to the parent.
        val view = AppUtils.inflateView(parent, "parent", R.layout.item_my_feedback_row, parent, false)
        // id of the child view checked last, reported when it is missing
        var missingId = R.id.tv_preview
        val preview = c_2.t(view, R.id.tv_preview) as TextView?
        if (preview != null) {
            missingId = R.id.tv_status
            val status = c_2.t(view, R.id.tv_status) as TextView?
            if (status != null) {
                missingId = R.id.tv_time
                val time = c_2.t(view, R.id.tv_time) as TextView?
                if (time != null) {
                    // The row needs all three text views; if any is missing it fails right away
                    // instead of at bind time.
                    val binding = LockDownRecordDao(view as MaterialCardView, preview, status, time, 5)
                    return FeedbackViewHolder(binding, onClick)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        val item = getItem(position)
        (holder.binding.first as TextView).text = item.contentPreview ?: ""
        val ts = item.createdAtMillis
        (holder.binding.third as TextView).text = if (ts != null) {
            holder.dateFormat.format(Date(ts))
        } else {
            ""
        }
        // A null reply flag counts as pending.
        val hasReply = item.hasReply == true
        (holder.binding.second as TextView).text = holder.binding.root.context.getString(
            if (hasReply) R.string.feedback_status_replied else R.string.feedback_status_pending
        )
        (holder.binding.second as TextView).setTextColor(
            if (hasReply) {
                ThemeAccentPalette.accentColor(
                    holder.binding.root.context
                )
            } else {
                ColorResolver.getColor(
                    holder.binding.root.context,
                    R.color.landevia_text_secondary
                )
            }
        )
        val entryId = item.id
        // Rows without an id get no click listener.
        if (entryId != null) {
            // A recycled holder keeps its old listener when the new item has no id.
            holder.binding.root.setOnClickListener {
                holder.onClick(entryId)
            }
        }
    }
}
