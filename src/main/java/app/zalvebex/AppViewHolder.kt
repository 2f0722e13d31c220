/*
 * Row holder for one AppInfo: it looks up its five child views once, and bind sets the usage line
 * and the locked or clickable state each time a row is shown. Every branch of bind sets each
 * view's visibility and the click state, so a recycled holder keeps nothing from the app it showed
 * before.
 */
package app.zalvebex

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.launcher.AppInfo
import com.landevia.todo.R

class AppViewHolder(
    itemView: View,
    val onAppClick: (AppInfo) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    val iconView: ImageView = itemView.requireViewById<ImageView>(R.id.iv_app_icon)
    val nameView: TextView = itemView.requireViewById<TextView>(R.id.tv_app_name)
    val usageView: TextView = itemView.requireViewById<TextView>(R.id.tv_usage_time)
    val overlayView: View = itemView.requireViewById<View>(R.id.v_disabled_overlay)
    val lockView: ImageView = itemView.requireViewById<ImageView>(R.id.iv_lock)

    fun bind(appInfo: AppInfo) {
        if (appInfo.usedToday) {
            // Integer division truncates: 5,400,000 ms gives 90 minutes, shown as 1小时30分钟, and
            // 59,999 ms gives 0分钟.
            val totalMinutes = appInfo.usageMs / 1000 / 60
            val usageText = if (totalMinutes < 60L) {
                "${totalMinutes}分钟"
            } else {
                "${totalMinutes / 60}小时${totalMinutes % 60}分钟"
            }
            usageView.text = "今日：$usageText"
            usageView.visibility = View.VISIBLE
        } else {
            usageView.visibility = View.GONE
        }

        if (appInfo.locked) {
            // 显示禁用蒙层和锁图标，并禁止点击
            overlayView.visibility = View.VISIBLE
            lockView.visibility = View.VISIBLE
            itemView.isClickable = false
            itemView.isEnabled = false
            // Clearing the listener means a recycled row cannot still call onAppClick for an
            // earlier unlocked app.
            itemView.setOnClickListener(null)
        } else {
            overlayView.visibility = View.GONE
            lockView.visibility = View.GONE
            itemView.isClickable = true
            itemView.isEnabled = true
            itemView.setOnClickListener { onAppClick(appInfo) }
        }
    }
}
