/*
 * RecyclerView adapter that shows one of two record lists, chosen by which constructor is used.
 * Given an items list, it shows invitation records; with no arguments, it shows referral reward
 * history and starts empty. The kind field, fixed at construction, steers both onCreateViewHolder
 * and onBindViewHolder, so the holder type created and the DTO cast during binding match. Items
 * are typed Any and cast per row, so the list must hold only the DTO type that matches kind.
 * Invitation dates use SimpleDateFormat in the device locale, and reward times use
 * ReferralRewardViewHolder.formatDateTime.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemInvitationBinding
import com.landevia.todo.databinding.ItemReferralRewardRecordBinding
import app.zalvebex.CardViewHolder as InvitationViewHolder
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.api.InvitationRecordDto
import com.landevia.todo.api.ReferralRewardHistoryItemDto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0 lists referral rewards, otherwise invitation records
    val kind: Int
    /**
     * Assigning a new list does not notify the adapter, so callers must call a notify method after
     * replacing it.
     */
    var items: List<Any>

    /**
     * Invitation mode uses kind 1 with the given records.
     */
    constructor(items: List<Any>) : super() {
        kind = 1
        this.items = items
    }

    /**
     * Reward mode uses kind 0 and shows no rows until items is assigned.
     */
    constructor() : super() {
        kind = 0
        items = emptyList()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            kind != 0 -> {
                val item = items[position] as InvitationRecordDto
                val binding = (holder as InvitationViewHolder).binding
                // A null or blank nickname falls back to a default label. A null phone shows empty
                // text, and a null or blank phone hides the phone view.
                binding.tvNickname.text = item.nickname?.takeIf { it.isNotBlank() } ?: "用户"
                binding.tvPhone.text = item.phone ?: ""
                binding.tvPhone.visibility = if (item.phone.isNullOrBlank()) View.GONE else View.VISIBLE
                // createdAt is turned into epoch milliseconds and formatted. A null createdAt or a
                // formatting exception leaves the date empty.
                binding.tvDate.text = item.createdAt?.toLong()?.let {
                    try {
                        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(it))
                    } catch (e: Exception) { "" }
                } ?: ""
            }
            else -> {
                val item = items[position] as ReferralRewardHistoryItemDto
                val binding = (holder as ReferralRewardViewHolder).binding
                val invitee = item.inviteeNickname ?: "好友"
                val month = item.yearMonth ?: ""
                // Only the exact status CLAIMED counts as claimed. Any other status, including
                // null, is shown as unclaimed and expired.
                val claimed = item.status == "CLAIMED"
                if (claimed) {
                    // Known reward codes map to fixed labels, and unknown or null codes get a
                    // generic reward label, e.g. DELAY_CARD gives a title of its label followed by
                    // " · " and the invitee.
                    val rewardLabel = when (item.rewardType) {
                        "MEMBER_7D" -> "7天会员"
                        "DELAY_CARD" -> "延时卡"
                        "UNLOCK_CARD" -> "解锁卡"
                        else -> "奖励"
                    }
                    binding.tvTitle.text = "$rewardLabel · $invitee"
                    // The subtitle joins month, status text and event time. A null eventTimeMillis
                    // leaves the time part empty, and a null month leaves that part empty.
                    binding.tvSub.text = "$month · 已领取 · ${ReferralRewardViewHolder.formatDateTime(item.eventTimeMillis)}"
                } else {
                    binding.tvTitle.text = "未领取过期 · $invitee"
                    binding.tvSub.text = "$month · 已过期 · ${ReferralRewardViewHolder.formatDateTime(item.eventTimeMillis)}"
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            kind != 0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_invitation, parent, false)
                // missingId always holds the ID about to be looked up, so the error names the
                // first required view absent from the layout. The checks run in the order tv_date,
                // tv_nickname, tv_phone.
                var missingId = R.id.tv_date
                val tvDate = view.findViewById<View>(R.id.tv_date) as TextView?
                if (tvDate != null) {
                    missingId = R.id.tv_nickname
                    val tvNickname = view.findViewById<View>(R.id.tv_nickname) as TextView?
                    if (tvNickname != null) {
                        missingId = R.id.tv_phone
                        val tvPhone = view.findViewById<View>(R.id.tv_phone) as TextView?
                        if (tvPhone != null) {
                            val binding = ItemInvitationBinding.bind(view)
                            return InvitationViewHolder(binding)
                        }
                    }
                }
                // Reached only when the item_invitation layout lacks one of those three IDs.
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_referral_reward_record, parent, false)
                // The reward layout is checked the same way, tv_sub first, then tv_title.
                var missingId = R.id.tv_sub
                val tvSub = view.findViewById<View>(R.id.tv_sub) as TextView?
                if (tvSub != null) {
                    missingId = R.id.tv_title
                    val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView?
                    if (tvTitle != null) {
                        val binding = ItemReferralRewardRecordBinding.bind(view)
                        return ReferralRewardViewHolder(binding)
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
        }
    }
}
