/*
 * Holds a chest row's icon, label and invitee name views, each found once when the holder is
 * built. A missing ID makes the !! throw NullPointerException right away.
 */
package app.zalvebex

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.R

class ChestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val chestIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_chest)!!
    val chestLabel: TextView = itemView.findViewById<TextView>(R.id.tv_chest_label)!!
    val inviteeName: TextView = itemView.findViewById<TextView>(R.id.tv_invitee_name)!!
    companion object { const val VIEW_TYPE = 0 }
}
