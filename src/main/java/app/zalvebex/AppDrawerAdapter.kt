/*
 * Shows AppInfo rows in a ListAdapter, inflating item_drawer_app rows into AppViewHolders that
 * share the click callback. Both onBindViewHolder overloads go through bindItem, so a full bind
 * and a payload bind differ only by the payload list.
 */
package app.zalvebex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.launcher.AppInfo
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R

/**
 * 应用抽屉适配器
 */
class AppDrawerAdapter(
    val onAppClick: (AppInfo) -> Unit
) : ListAdapter<AppInfo, AppViewHolder>(MultiTypeDiffCallback(3)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_app, parent, false)
        return AppViewHolder(view, onAppClick)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        bindItem(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, payloads: MutableList<Any>) {
        bindItem(holder, position, payloads)
    }

    /**
     * With no payloads the icon and label are set as well; with payloads only holder.bind runs,
     * refreshing usage text and lock state while the icon and label stay as shown.
     */
    fun bindItem(holder: AppViewHolder, position: Int, payloads: List<Any>) {
        val item = getItem(position)
        if (payloads.isEmpty()) {
            holder.iconView.setImageDrawable(item.icon)
            holder.nameView.text = item.label
            holder.bind(item)
        } else {
            holder.bind(item)
        }
    }
}
