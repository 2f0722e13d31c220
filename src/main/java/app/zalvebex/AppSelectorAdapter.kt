package app.zalvebex

import android.util.Base64
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.w_2
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import app.lockdown.AppInfo
import app.ui.AppUtils
import app.ui.MultiTypeDiffCallback
import com.bumptech.glide.c_2
import com.landevia.todo.R

/**
 * Lists installed apps with a checkbox; selection state lives in selectedPackages, not in the
 * items, so it survives list updates.
 */
class AppSelectorAdapter(
    val onItemClick: (AppInfo) -> Unit
) : ListAdapter<AppInfo, CardClickViewHolder>(MultiTypeDiffCallback(4)) {

    /**
     * Insertion-ordered so selected packages keep the order in which they were added.
     */
    val selectedPackages = LinkedHashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardClickViewHolder {
        val view = AppUtils.inflateView(parent, "parent", R.layout.item_app_selector, parent, false)
        // missingId is advanced before each lookup so the exception names the first view the
        // layout lacks.
        var missingId = R.id.cb_select
        val checkBox = c_2.t(view, R.id.cb_select) as CheckBox?
        if (checkBox != null) {
            missingId = R.id.iv_app_icon
            val appIcon = c_2.t(view, R.id.iv_app_icon) as ImageView?
            if (appIcon != null) {
                missingId = R.id.tv_app_name
                val appName = c_2.t(view, R.id.tv_app_name) as TextView?
                if (appName != null) {
                    missingId = R.id.tv_category
                    val category = c_2.t(view, R.id.tv_category) as TextView?
                    if (category != null) {
                        missingId = R.id.tv_package_name
                        val packageName = c_2.t(view, R.id.tv_package_name) as TextView?
                        if (packageName != null) {
                            val binding = w_2(view as CardView, checkBox, appIcon, appName, category, packageName, 8)
                            return CardClickViewHolder(this, binding)
                        }
                    }
                }
            }
        }
        // Reached only when one of the five required child views is absent from item_app_selector.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: CardClickViewHolder, position: Int) {
        val vh = holder
        val item = getItem(position)
        val isSelected = selectedPackages.contains(item.packageName)
        val binding = vh.binding

        (binding.e as TextView).text = item.appName
        (binding.g as TextView).text = item.packageName
        (binding.f as TextView).text = item.category
        (binding.c as CheckBox).isChecked = isSelected

        val ctx = (binding.b as CardView).context
        // 图标优先级：Drawable 缓存 → Base64 → PackageManager 按包名懒加载 → 默认占位
        if (item.icon != null) {
            (binding.d as ImageView).setImageDrawable(item.icon)
        } else if (item.iconBase64 != null) {
            // Corrupt Base64 or undecodable image bytes fall back to the system default app icon
            // instead of failing the bind.
            try {
                val bytes = Base64.decode(item.iconBase64, Base64.DEFAULT)
                val drawable = BitmapDrawable(ctx.resources, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                (binding.d as ImageView).setImageDrawable(drawable)
            } catch (e: Exception) {
                (binding.d as ImageView).setImageResource(android.R.drawable.sym_def_app_icon)
            }
        } else {
            // Throws when the package is no longer installed; the default icon is shown then.
            try {
                (binding.d as ImageView).setImageDrawable(ctx.packageManager.getApplicationIcon(item.packageName))
            } catch (e: Exception) {
                (binding.d as ImageView).setImageResource(android.R.drawable.sym_def_app_icon)
            }
        }
    }
}
