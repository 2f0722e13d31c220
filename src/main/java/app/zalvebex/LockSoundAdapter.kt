package app.zalvebex

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppUtils
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R
import com.landevia.todo.theme.ThemeAccentPalette
import model.ChecklistItem
import service.ColorResolver

/**
 * Rows for selectable sounds; VIP items that are not yet unlocked are drawn greyed out with a
 * lock, but clicks still reach onItemClick for every row.
 */
class LockSoundAdapter(
    val onItemClick: (ChecklistItem) -> Unit,
) : ListAdapter<ChecklistItem, RecyclerView.ViewHolder>(MultiTypeDiffCallback(9)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = AppUtils.inflateView(parent, "parent", R.layout.item_lock_sound, parent, false)
        return MusicViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MusicViewHolder
        val item = getItem(position)
        val click = onItemClick
        vh.musicNameView.text = item.name
        vh.vipBadgeView.visibility = if (item.isVip) View.VISIBLE else View.GONE
        // The lock is INVISIBLE rather than GONE for unlocked VIP items so those rows keep the
        // same layout width as locked ones.
        val shouldShowLock = item.isVip && !item.isUnlocked
        vh.memberLockView.visibility = when {
            shouldShowLock -> View.VISIBLE
            item.isVip -> View.INVISIBLE
            else -> View.GONE
        }
        val ctx = vh.itemView.context
        val nameColor = if (shouldShowLock) ColorResolver.getColor(ctx, R.color.text_secondary) else ColorResolver.getColor(ctx, R.color.text_primary)
        // Unlocked rows take the theme accent for the icon; locked rows share the secondary text
        // colour with the name.
        val iconTint = if (shouldShowLock) ColorResolver.getColor(ctx, R.color.text_secondary) else ThemeAccentPalette.resolveAccentColor(ctx)
        vh.musicNameView.setTextColor(nameColor)
        vh.musicIconView.setColorFilter(iconTint)
        // The listener captures this bind's item, so a recycled holder always reports the row it
        // currently shows.
        vh.itemView.setOnClickListener { click(item) }
    }
}
