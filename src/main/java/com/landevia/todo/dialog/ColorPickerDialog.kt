/*
 * Shows a bottom sheet that lists ColorPalette.colorNames in a five-column grid. onCreateView
 * checks that the list and title views exist before binding, and onViewCreated sets the title,
 * adapter and data. A tap hands the chosen value to ColorPickListener, which works with this
 * dialog and its onColorSelected callback. The binding lives only between view creation and
 * destruction.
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
import com.landevia.todo.databinding.DialogColorPickerBinding
import app.settings.ColorPalette

class ColorPickerDialog(
    val onColorSelected: (String) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * Used when the fragment is recreated without arguments; the callback is empty and
     * restoredWithoutCallback is set.
     */
    constructor() : this({}) { restoredWithoutCallback = true }
    
    private var binding: DialogColorPickerBinding? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_color_picker, container, false)
        // Records which required view is being checked, so the exception names the one missing.
        var missingId = R.id.rv_colors
        val rvColors = view.findViewById<View>(R.id.rv_colors) as RecyclerView?
        if (rvColors != null) {
            missingId = R.id.tv_title
            val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView?
            if (tvTitle != null) {
                binding = DialogColorPickerBinding.bind(view)
                return binding!!.root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no views after they are destroyed.
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.tvTitle.text = "选择颜色"
        
        // Mode 0 makes the shared adapter show colours; the picked pair's first is the hex colour,
        // reported and then closed by one tap.
        val ColorIconPickerAdapter = ColorIconPickerAdapter(0) { item -> ColorPickListener(this)((item as Pair<*, *>).first as String) }
        binding!!.rvColors.run {
            // Five colours per row.
            layoutManager = GridLayoutManager(requireContext(), 5)
            adapter = ColorIconPickerAdapter
        }
        
        // 加载预定义颜色
        val colors = ColorPalette.colorNames
        // The palette is loaded after the adapter is attached, so the grid fills as soon as data
        // arrives.
        ColorIconPickerAdapter.updateData(colors)
    }
    
}
