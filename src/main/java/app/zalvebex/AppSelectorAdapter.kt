/*
 * Shows installed apps as selectable rows with a checkbox, name, package name, category and icon,
 * and records checked rows by package name in selectedPackages. onCreateViewHolder inflates the
 * row layout, confirms every required child view exists, binds it, and wraps it in a
 * CardClickViewHolder that refers back to this adapter. The onItemClick(position) override
 * forwards to the constructor lambda of the same name. onBindViewHolder reads selectedPackages
 * only while binding, so a change to that set shows on screen only after the affected rows are
 * rebound.
 */
package app.zalvebex

import android.util.Base64
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import app.lockdown.AppInfo
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R
import com.landevia.todo.databinding.ItemAppSelectorBinding

class AppSelectorAdapter(
    val onItemClick: (Int) -> Unit
) : ListAdapter<AppInfo, CardClickViewHolder>(MultiTypeDiffCallback(4)), CardAdapter {

    /** A row's click (ClickHandler type 1) hands its position to onItemClick. */
    override fun onItemClick(position: Int) = onItemClick.invoke(position)

    /**
     * LinkedHashSet keeps insertion order and drops duplicate package names. Keying by package
     * name rather than position keeps a selection attached to its app after submitList reorders
     * the list.
     */
    val selectedPackages = LinkedHashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardClickViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_selector, parent, false)
        // missingId moves ahead of each lookup, so when a lookup returns null it names that absent
        // view. For example, if tv_category is missing, control falls to the throw with missingId
        // equal to R.id.tv_category.
        var missingId = R.id.cb_select
        val checkBox = view.findViewById<CheckBox>(R.id.cb_select)
        if (checkBox != null) {
            missingId = R.id.iv_app_icon
            val appIcon = view.findViewById<ImageView>(R.id.iv_app_icon)
            if (appIcon != null) {
                missingId = R.id.tv_app_name
                val appName = view.findViewById<TextView>(R.id.tv_app_name)
                if (appName != null) {
                    missingId = R.id.tv_category
                    val category = view.findViewById<TextView>(R.id.tv_category)
                    if (category != null) {
                        missingId = R.id.tv_package_name
                        val packageName = view.findViewById<TextView>(R.id.tv_package_name)
                        if (packageName != null) {
                            // Reached only when all five views were found.
                            val binding = ItemAppSelectorBinding.bind(view)
                            return CardClickViewHolder(this, binding)
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The resource name goes into the exception
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: CardClickViewHolder, position: Int) {
        val vh = holder
        val item = getItem(position)
        val isSelected = selectedPackages.contains(item.packageName)
        val binding = vh.binding

        binding.tvAppName.text = item.appName
        binding.tvPackageName.text = item.packageName
        binding.tvCategory.text = item.category
        binding.cbSelect.isChecked = isSelected

        val ctx = binding.root.context
        // 图标优先级：Drawable 缓存 → Base64 → PackageManager 按包名懒加载 → 默认占位
        if (item.icon != null) {
            // A drawable already held on the item is used as is, with no decoding or lookup.
            binding.ivAppIcon.setImageDrawable(item.icon)
        } else if (item.iconBase64 != null) {
            try {
                // A malformed Base64 string throws IllegalArgumentException, which the catch turns
                // into the system default app icon.
                val bytes = Base64.decode(item.iconBase64, Base64.DEFAULT)
                val drawable = BitmapDrawable(ctx.resources, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                binding.ivAppIcon.setImageDrawable(drawable)
            } catch (e: Exception) {
                binding.ivAppIcon.setImageResource(android.R.drawable.sym_def_app_icon)
            }
        } else {
            try {
                // getApplicationIcon throws NameNotFoundException for a package that isn't
                // installed. That and any other exception fall back to the default icon. The
                // result isn't stored on the item, so the lookup repeats on every bind.
                binding.ivAppIcon.setImageDrawable(ctx.packageManager.getApplicationIcon(item.packageName))
            } catch (e: Exception) {
                binding.ivAppIcon.setImageResource(android.R.drawable.sym_def_app_icon)
            }
        }
    }
}
