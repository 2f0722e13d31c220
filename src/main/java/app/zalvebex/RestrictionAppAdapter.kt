/*
 * Lists restricted apps with name, category and a decoded icon, in either a normal mode or a
 * selection mode. In normal mode each row offers a remove button that calls onRemoveClick. When
 * onAppLongClick is set, a long press is routed through ItemLongClickListener2. In selection mode
 * a checkbox replaces the button, and a card tap goes to onAppClick through
 * RestrictionClickListener. Holders carry the adapter, so binding reads selectionMode and
 * selectedPackages at bind time; changing those fields directly does not rebind rows already
 * shown.
 */
package app.zalvebex

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.MultiTypeDiffCallback
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.R
import com.landevia.todo.databinding.ItemRestrictionAppBinding
import com.landevia.todo.model.AppRestrictionEntity

class RestrictionAppAdapter(
    context: Context,
    val onRemoveClick: (AppRestrictionEntity) -> Unit,
    val onAppLongClick: ((AppRestrictionEntity) -> Unit)?,
    val onAppClick: ((AppRestrictionEntity) -> Unit)?
) : ListAdapter<AppRestrictionEntity, RecyclerView.ViewHolder>(MultiTypeDiffCallback(12)) {

    /**
     * Package names whose rows show a checked box while selectionMode is on.
     */
    var selectedPackages: Set<String> = emptySet()
    var selectionMode: Boolean = false
    var onSelectionChange: ((Boolean) -> Unit)? = null

    /**
     * Every visible row depends on the mode, so all rows are rebound rather than diffed.
     */
    fun setSelectionMode(mode: Boolean, selected: Set<String>) {
        selectionMode = mode
        selectedPackages = selected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Looks up every item view; the id of the first missing one is reported
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restriction_app, parent, false)
        // missingId always names the view about to be checked, so the throw below reports the
        // first one absent.
        var missingId = R.id.btn_remove
        val btnRemove = view.findViewById<ImageButton>(R.id.btn_remove)
        if (btnRemove != null) {
            missingId = R.id.cb_select
            val cbSelect = view.findViewById<MaterialCheckBox>(R.id.cb_select)
            if (cbSelect != null) {
                missingId = R.id.iv_app_icon
                val ivAppIcon = view.findViewById<ImageView>(R.id.iv_app_icon)
                if (ivAppIcon != null) {
                    missingId = R.id.ll_app_name_container
                    val llAppNameContainer = view.findViewById<LinearLayout>(R.id.ll_app_name_container)
                    if (llAppNameContainer != null) {
                        missingId = R.id.tv_app_name
                        val tvAppName = view.findViewById<TextView>(R.id.tv_app_name)
                        if (tvAppName != null) {
                            missingId = R.id.tv_category
                            val tvCategory = view.findViewById<TextView>(R.id.tv_category)
                            if (tvCategory != null) {
                                missingId = R.id.tv_remaining_time
                                val tvRemainingTime = view.findViewById<TextView>(R.id.tv_remaining_time)
                                if (tvRemainingTime != null) {
                                    missingId = R.id.tv_usage_time
                                    val tvUsageTime = view.findViewById<TextView>(R.id.tv_usage_time)
                                    if (tvUsageTime != null) {
                                        // Binding happens only after all eight views were found.
                                        val binding = ItemRestrictionAppBinding.bind(view)
                                        return RestrictionViewHolder(this, binding)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name makes the missing id
        // readable.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as RestrictionViewHolder
        val item = getItem(position) as AppRestrictionEntity

        val binding = holder.binding
        (binding.tvAppName as TextView).text = item.appName
        (binding.tvCategory as TextView).text = item.category

        val card = binding.root as CardView
        val icon = binding.ivAppIcon as ImageView
        if (item.appIcon != null) {
            try {
                // The icon is stored as Base64 text; flag 0 is the default decoding.
                val bytes = Base64.decode(item.appIcon, 0)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val context = card.context
                icon.setImageDrawable(BitmapDrawable(context.resources, bitmap))
            } catch (e: Exception) {
                icon.setImageResource(android.R.drawable.sym_def_app_icon)
            }
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon)
        }

        (binding.tvUsageTime as TextView).visibility = View.GONE
        (binding.tvRemainingTime as TextView).visibility = View.GONE
        // Holders are recycled, so listeners from a previous row are cleared before this row sets
        // its own.
        card.setOnClickListener(null)
        card.setOnLongClickListener(null)
        val btnRemove = binding.btnRemove as ImageButton
        btnRemove.setOnClickListener(null)


        val adapter = holder.adapter
        val cbSelect = binding.cbSelect as MaterialCheckBox
        if (adapter.selectionMode) {
            cbSelect.visibility = View.VISIBLE
            // Checked state comes from the package name, not the list position, so it survives
            // reordering.
            cbSelect.isChecked = adapter.selectedPackages.contains(item.packageName)
            btnRemove.visibility = View.GONE
            card.isClickable = true
            // Code 0 sends the tap to onAppClick, which may be null and then does nothing.
            card.setOnClickListener(RestrictionClickListener(adapter, item, 0))
            // Returning false leaves long presses unconsumed while selecting.
            card.setOnLongClickListener {
                false
            }
            return
        }

        cbSelect.visibility = View.GONE
        btnRemove.visibility = View.VISIBLE
        // Code 1 sends the tap to onRemoveClick.
        btnRemove.setOnClickListener(
            RestrictionClickListener(adapter, item, 1)
        )
        card.isClickable = true
        // Without a long-press callback, the card is made not long-clickable instead of being
        // given a listener.
        if (adapter.onAppLongClick != null) {
            card.isLongClickable = true
            card.setOnLongClickListener(
                ItemLongClickListener2(adapter, item, 1)
            )
        } else {
            card.isLongClickable = false
        }
    }
}
