/*
 * Binds a list of event records to rows showing a type label, a time line with an optional cycle
 * line, and a signed amount. Each bind reads only the event at its position. Assigning a new items
 * list does not tell the view to redraw by itself.
 */
package app.ui

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemJadeEventBinding
import com.landevia.todo.api.JadeEventDto
import com.landevia.todo.theme.ThemeAccentPalette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class JadeEventAdapter(
    var items: List<JadeEventDto>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One formatter is reused for every row and uses the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemJadeEventBinding.inflate(android.view.LayoutInflater.from(parent.context), parent, false)
        return JadeEventViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = items[position]
        val binding = (holder as JadeEventViewHolder).binding
        // Known codes map to Chinese labels, an unknown code is shown as it is, and a null code
        // shows "-".
        binding.tvJadeEventType.text = mapOf(
            "ADMIN_ADJUST" to "管理员调整",
            "EXCHANGE_MEMBER" to "兑换会员",
            "EXCHANGE_MEMBER_7" to "兑换7天会员",
            "EXCHANGE_LOTTERY" to "兑换抽奖券",
            "CHALLENGE_DAY_REWARD" to "赛事打卡奖励",
            "CHALLENGE_WARMUP_FULL" to "7天热身赛全勤",
            "CHALLENGE_MARATHON_FULL" to "21天马拉松全勤",
            "MONTH_EXPIRE_TO_POINTS" to "月末兑换努力值"
        )[event.eventType] ?: event.eventType ?: "-"
        // createdAt is read as epoch milliseconds, because Date(Long) takes milliseconds.
        binding.tvJadeEventTime.text = event.createdAt?.let { dateFormat.format(Date(it)) } ?: "-"
        val month = event.month
        var cycleTag: String? = null
        // month is read as yyyyMM: for 202405, y = 2024 and m = 5. A value below 10000, or one
        // whose last two digits fall outside 1..12, adds no cycle line.
        if (month != null && month >= 10000) {
            val y = month / 100
            val m = month % 100
            if (m in 1..12) cycleTag = "所属周期：${y}年${m}月"
        }
        binding.tvJadeEventTime.text = cycleTag?.let { binding.tvJadeEventTime.text.toString() + "\n" + it } ?: binding.tvJadeEventTime.text
        val amount = event.amount ?: 0
        // A null amount shows "+0". Zero and positive amounts get a plus sign and the accent
        // color; negative amounts keep their minus sign and turn red.
        binding.tvJadeEventAmount.text = if (amount >= 0) "+${amount}" else amount.toString()
        binding.tvJadeEventAmount.setTextColor(if (amount >= 0) ThemeAccentPalette.accentColor(holder.itemView.context) else ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark))
    }
}
