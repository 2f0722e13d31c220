/*
 * Shows referral chests with the invitee name, an icon and a label set by status. Only pending
 * chests stay enabled at full opacity, and only they pass a click to onChestClick. Claimed chests
 * and every other status are drawn dimmed and disabled.
 */
package app.zalvebex

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import com.landevia.todo.R
import com.landevia.todo.api.ReferralChestDto

class ReferralChestAdapter(
    val onChestClick: (ReferralChestDto) -> Unit
) : ListAdapter<ReferralChestDto, RecyclerView.ViewHolder>(EMPTY_DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_referral_chest, parent, false)
        return ChestViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ChestViewHolder
        val item = getItem(position) as ReferralChestDto
        // Falls back to a generic display name when the invitee has no nickname.
        val name = item.inviteeNickname ?: "好友"
        holder.inviteeName.text = name

        // A null status becomes empty, which lands in the expired branch like any unknown value.
        val status = item.status ?: ""
        val chestLabel = holder.chestLabel; val chestIcon = holder.chestIcon; val itemView = holder.itemView
        when (status) {
            // 待领取
            "PENDING" -> {
                chestIcon.setImageResource(R.drawable.ic_referral_chest_pending)
                chestIcon.alpha = 1f
                chestLabel.text = "待领取"
                itemView.isEnabled = true
                itemView.alpha = 1f
            }
            // 已领取
            "CLAIMED" -> {
                chestIcon.setImageResource(R.drawable.ic_referral_chest_claimed)
                chestIcon.alpha = 0.85f
                // An unknown or null reward type leaves only the claimed prefix on the label.
                val rewardText = when (item.claimedRewardType) {
                    "UNLOCK_CARD" -> "解锁卡"; "DELAY_CARD" -> "延时卡"; "MEMBER_7D" -> "会员"; else -> ""
                }
                chestLabel.text = "已领 $rewardText"
                itemView.isEnabled = false
                itemView.alpha = 0.75f
            }
            // 已过期
            else -> {
                chestIcon.setImageResource(R.drawable.ic_referral_chest_expired)
                chestIcon.alpha = 0.6f
                chestLabel.text = "已过期"
                itemView.isEnabled = false
                itemView.alpha = 0.75f
            }
        }

        // Set on every bind because holders are reused; the status check keeps non-pending chests
        // inert.
        itemView.setOnClickListener { if (status == "PENDING") onChestClick(item) }
    }

    companion object {
        val EMPTY_DIFF = object : DiffUtil.ItemCallback<ReferralChestDto>() {
            // Rows are the same chest only when invitee and chest kind both match, so one invitee
            // may have several chests.
            override fun areItemsTheSame(a: ReferralChestDto, b: ReferralChestDto) = a.inviteeId == b.inviteeId && a.chestKind == b.chestKind
            // Relies on equals to decide whether a matched row needs rebinding.
            override fun areContentsTheSame(a: ReferralChestDto, b: ReferralChestDto) = a == b
        }
    }
}
