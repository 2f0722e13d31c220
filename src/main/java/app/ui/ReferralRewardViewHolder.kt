package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.StatisticsEditBinding
import app.lockdown.DateUtils
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both branches cast the root to MaterialCardView, so variant does not change the holder's root.
 */
class ReferralRewardViewHolder(val binding: StatisticsEditBinding) :
    RecyclerView.ViewHolder(if (binding.variant == 7) binding.root as MaterialCardView else binding.root as MaterialCardView) {

    companion object {
        /**
         * A null time yields an empty string, so callers can concatenate without checks.
         */
        fun formatDateTime(millis: Long?): String {
            if (millis == null) return ""
            // Uses DateUtils.timeZone instead of the device zone; e.g. 0 ms prints as midnight on
            // 1970-01-01 only when that zone is UTC.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            sdf.timeZone = DateUtils.timeZone
            return sdf.format(Date(millis))
        }
    }
}
