/*
 * Holder for a referral reward row, with a shared helper that formats an epoch-millisecond time in
 * the time zone from DateUtils.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.lockdown.DateUtils
import com.landevia.todo.databinding.ItemReferralRewardRecordBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReferralRewardViewHolder(val binding: ItemReferralRewardRecordBinding) :
    RecyclerView.ViewHolder(binding.root) {

    companion object {
        fun formatDateTime(millis: Long?): String {
            // Null yields an empty string. A new formatter is built on each call, so no
            // SimpleDateFormat state is shared between calls.
            if (millis == null) return ""
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            sdf.timeZone = DateUtils.timeZone
            return sdf.format(Date(millis))
        }
    }
}
