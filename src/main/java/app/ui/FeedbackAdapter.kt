/*
 * Shows feedback entries in a RecyclerView. Each view holder is created from item_my_feedback_row,
 * but only after its three text views are found. Binding fills in the preview, a creation time
 * formatted by the holder, and a status whose text and colour depend on whether the entry has a
 * reply. Diffing goes through one shared MultiTypeDiffCallback. A tap on a row whose item has a
 * non-null id passes that id to the caller's onClick lambda.
 */
package app.ui

import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.landevia.todo.databinding.ItemMyFeedbackRowBinding

import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.api.UserFeedbackListItemDto
import com.landevia.todo.theme.ThemeAccentPalette

import java.util.Date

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
         * Lives in the companion object, so every adapter instance shares this one callback.
         */
        val DIFF_CALLBACK = MultiTypeDiffCallback<UserFeedbackListItemDto>(2)
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): FeedbackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_feedback_row, parent, false)
        // id of the child view checked last, reported when it is missing
        var missingId = R.id.tv_preview
        // The lookups run in the order preview, status, time, and missingId is moved on before
        // each one. If a lookup returns null, the exception names the first absent view: a layout
        // without tv_status reports tv_status even when tv_time is also absent.
        val preview = view.findViewById<TextView>(R.id.tv_preview)
        if (preview != null) {
            missingId = R.id.tv_status
            val status = view.findViewById<TextView>(R.id.tv_status)
            if (status != null) {
                missingId = R.id.tv_time
                val time = view.findViewById<TextView>(R.id.tv_time)
                if (time != null) {
                    // The cast expects the layout root to be a MaterialCardView; any other root
                    // throws ClassCastException here instead of the null-view error below.
                    val binding = ItemMyFeedbackRowBinding.bind(view as MaterialCardView)
                    return FeedbackViewHolder(binding, onClick)
                }
            }
        }
        // Reached only when one of the three lookups failed; getResourceName gives the id in its
        // package:type/name form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        val item = getItem(position)
        (holder.binding.tvPreview).text = item.contentPreview ?: ""
        // A null timestamp leaves the time text empty; otherwise the epoch milliseconds go through
        // the holder's own formatter.
        val ts = item.createdAtMillis
        (holder.binding.tvTime).text = if (ts != null) {
            holder.dateFormat.format(Date(ts))
        } else {
            ""
        }
        // hasReply is a nullable Boolean, so null counts as not replied and selects the pending
        // text and the secondary colour.
        val hasReply = item.hasReply == true
        holder.binding.tvStatus.text = holder.binding.root.context.getString(
            if (hasReply) R.string.feedback_status_replied else R.string.feedback_status_pending
        )
        holder.binding.tvStatus.setTextColor(
            if (hasReply) {
                ThemeAccentPalette.accentColor(
                    holder.binding.root.context
                )
            } else {
                ContextCompat.getColor(
                    holder.binding.root.context,
                    R.color.landevia_text_secondary
                )
            }
        )
        // The id is captured in the lambda, so a tap reports the id of the item bound here and
        // does not look the item up by position later.
        val entryId = item.id
        if (entryId != null) {
            holder.binding.root.setOnClickListener {
                holder.onClick(entryId)
            }
        }
    }
}
