/*
 * Holds the icon, name, VIP badge and member lock views of a music row; requireViewById throws at
 * construction if the layout lacks any of the four ids.
 */
package app.zalvebex

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.R

class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val iconView: ImageView = itemView.requireViewById(R.id.iv_music_icon)
    val nameView: TextView = itemView.requireViewById(R.id.tv_music_name)
    val vipBadge: ImageView = itemView.requireViewById(R.id.iv_vip_badge)
    val memberLock: ImageView = itemView.requireViewById(R.id.iv_member_lock)

}
