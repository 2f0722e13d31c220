/*
 * Holds the points change, description and date views of a points event row shown by
 * MixedItemAdapter. Each view is found once with !!, so a missing ID throws NullPointerException
 * when the holder is built.
 */
package app.zalvebex

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.MixedItemAdapter
import com.landevia.todo.R

class PointsEventViewHolder(val adapter: MixedItemAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val pointsChange: TextView = itemView.findViewById<TextView>(R.id.tv_points_change)!!
    val eventDesc: TextView = itemView.findViewById<TextView>(R.id.tv_event_desc)!!
    val date: TextView = itemView.findViewById<TextView>(R.id.tv_date)!!
}
