/*
 * Lists restricted apps in a RecyclerView, matching rows by id and treating a row as changed when
 * any field of the entity differs. Callers fill usageTimes and totalUsageMs and then submit the
 * list. Those values are read only while a row binds, so a later change shows only on rows bound
 * after it. Each row shows its app's own minutes and a remaining figure that is identical on every
 * row. Taps on the remove button and on the row are passed back through the two callbacks.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemRestrictionAppBinding
import com.landevia.todo.model.AppRestrictionEntity

/** Blacklisted apps with today's use; the remaining time is the shared limit less the total use. */
class BlacklistAdapter(
    val context: Context,
    val onRemoveClick: (AppRestrictionEntity) -> Unit,
    val onAppClick: (AppRestrictionEntity) -> Unit,
) : ListAdapter<AppRestrictionEntity, BlacklistAdapter.Holder>(object : DiffUtil.ItemCallback<AppRestrictionEntity>() {
    override fun areItemsTheSame(a: AppRestrictionEntity, b: AppRestrictionEntity) = a.id == b.id
    override fun areContentsTheSame(a: AppRestrictionEntity, b: AppRestrictionEntity) = a == b
}) {
    class Holder(val binding: ItemRestrictionAppBinding) : RecyclerView.ViewHolder(binding.root)

    // Keyed by packageName, in milliseconds. A package with no entry shows 0 minutes.
    val usageTimes = mutableMapOf<String, Long>()
    var totalUsageMs = 0L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRestrictionAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val b = holder.binding
        b.tvAppName.text = item.appName
        b.ivAppIcon.setImageResource(android.R.drawable.sym_def_app_icon)
        b.tvUsageTime.visibility = View.VISIBLE
        // Integer division drops the partial minute, so 119999 ms shows as 1 minute.
        b.tvUsageTime.text = "今日已用 ${(usageTimes[item.packageName] ?: 0L) / 60000} 分钟"
        // The shared limit is stored in minutes and is read again from preferences on every bind.
        // It is 30 when unset.
        val limit = context.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE).getInt("blacklist_shared_limit", 30)
        b.tvRemainingTime.visibility = View.VISIBLE
        // Total use is floored to whole minutes before the subtraction, and the result is clamped
        // at 0. With a limit of 30 and 1900000 ms used, 30 - 31 = -1, which shows as 0.
        b.tvRemainingTime.text = "合并剩余 ${(limit - totalUsageMs / 60000).coerceAtLeast(0)} 分钟"
        b.btnRemove.setOnClickListener { onRemoveClick(item) }
        b.root.setOnClickListener { onAppClick(item) }
    }
}
