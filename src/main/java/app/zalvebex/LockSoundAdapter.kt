/*
 * Lists lock sounds, each row showing a name, an icon, a member badge and a lock indicator. A tap
 * hands the row's ChecklistItem to onItemClick. Diffing uses MultiTypeDiffCallback(9), and every
 * row uses the single item_lock_sound layout.
 */
package app.zalvebex

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R
import com.landevia.todo.theme.ThemeAccentPalette
import model.ChecklistItem

class LockSoundAdapter(
    val onItemClick: (ChecklistItem) -> Unit,
) : ListAdapter<ChecklistItem, RecyclerView.ViewHolder>(MultiTypeDiffCallback(9)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lock_sound, parent, false)
        return MusicViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MusicViewHolder
        val item = getItem(position)
        val click = onItemClick
        vh.nameView.text = item.displayName
        vh.vipBadge.visibility = if (item.isMemberOnly) View.VISIBLE else View.GONE
        // The lock shows only for a member-only sound that isn't available locally.
        val shouldShowLock = item.isMemberOnly && !item.isLocalAvailable
        // A member-only sound that is available locally gets INVISIBLE, which keeps the lock's
        // space so the row lines up with locked rows. A sound that isn't member-only gets GONE,
        // which frees the space.
        vh.memberLock.visibility = when {
            shouldShowLock -> View.VISIBLE
            item.isMemberOnly -> View.INVISIBLE
            else -> View.GONE
        }
        val ctx = vh.itemView.context
        // Locked rows use the secondary text color for both name and icon. Other rows use the
        // primary text color and the theme accent tint.
        val nameColor = if (shouldShowLock) ContextCompat.getColor(ctx, R.color.landevia_text_secondary) else ContextCompat.getColor(ctx, R.color.text_primary)
        val iconTint = if (shouldShowLock) ContextCompat.getColor(ctx, R.color.landevia_text_secondary) else ThemeAccentPalette.accentColor(ctx)
        vh.nameView.setTextColor(nameColor)
        vh.iconView.setColorFilter(iconTint)
        // Locked rows get the click listener too, so onItemClick receives locked items as well.
        vh.itemView.setOnClickListener { click(item) }
    }
}
