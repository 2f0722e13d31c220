/*
 * Shows a bottom sheet that lists IconParkIcons.iconList in a four-column grid. Instead of a
 * generated binding, onCreateView builds a ListItemBinding by hand from the root LinearLayout, the
 * RecyclerView and the title view, after checking that both views exist. A tap hands the chosen id
 * to IconPickListener, which works with this dialog. The adapter is created in mode 1, where the
 * colour dialog uses mode 0.
 */
package com.landevia.todo.dialog

import app.zalvebex.ColorIconPickerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseBottomSheetFragment
import com.landevia.todo.R
import com.landevia.todo.utils.IconParkIcons
import app.todo.layout.ListItemBinding

class IconPickerDialog(
    val onIconSelected: (String) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * Used when the fragment is recreated without arguments; the callback is empty and
     * restoredWithoutCallback is set.
     */
    constructor() : this({}) { restoredWithoutCallback = true }
    
    private var binding: ListItemBinding? = null
    /**
     * Kept as a field so updateData can be called on the same adapter the list was given.
     */
    private var adapter: ColorIconPickerAdapter? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_icon_picker, container, false)
        
        // Records which required view is being checked, so the exception names the first one
        // missing.
        var missingId = R.id.rv_icons
        val rvIcons = view.findViewById<View>(R.id.rv_icons) as RecyclerView?
        if (rvIcons != null) {
            missingId = R.id.tv_title
            val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView?
            if (tvTitle != null) {
                // The root is cast to LinearLayout, so a layout with a different root type fails
                // here with a cast error.
                binding = ListItemBinding(view as LinearLayout, rvIcons, tvTitle, 1)
                return view
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so no views are held after they are destroyed.
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 加载图标
        val iconList = IconParkIcons.iconList
        
        // The picked pair's first is the icon id; dismiss follows so one tap finishes the choice.
        adapter = ColorIconPickerAdapter(1) { item -> IconPickListener(this)((item as Pair<*, *>).first as String) }
        
        binding!!.listView.run {
            layoutManager = GridLayoutManager(requireContext(), 4)
            // Inside run, a plain "adapter" would mean the RecyclerView's own property, so the
            // dialog's field is qualified.
            adapter = this@IconPickerDialog.adapter
        }
        
        // Safe call on the field, which was assigned just above.
        adapter?.updateData(iconList)
    }
    
}
