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
import base.BaseBottomSheetFragment
import com.bumptech.glide.c_2
import com.landevia.todo.R
import app.todo.dao.AppItemBinding
import app.settings.ColorPalette

class ColorPickerDialog(
    private val onColorSelected: (Int) -> Unit
) : BaseBottomSheetFragment() {
    
    private var binding: AppItemBinding? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_color_picker, container, false)
        var missingId = R.id.rv_colors
        val rvColors = c_2.t(view, R.id.rv_colors) as RecyclerView?
        if (rvColors != null) {
            missingId = R.id.tv_title
            val tvTitle = c_2.t(view, R.id.tv_title) as TextView?
            if (tvTitle != null) {
                // The root must be a LinearLayout or this cast throws.
                binding = AppItemBinding(view as LinearLayout, rvColors, tvTitle, 7)
                return binding!!.root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.title.text = "选择颜色"
        
        // Mode 0 makes the shared adapter show colours; the callback's value is cast to Int, a
        // colour int.
        val ColorIconPickerAdapter = ColorIconPickerAdapter(0) { color -> 
            onColorSelected(color as Int)
            // A single tap both reports and closes, so the callback runs at most once per
            // selection.
            dismiss()
        }
        binding!!.recyclerView.run {
            // Five columns per row in the colour grid.
            layoutManager = GridLayoutManager(requireContext(), 5)
            adapter = ColorIconPickerAdapter
        }
        
        // 加载预定义颜色
        val colors = ColorPalette.colors
        ColorIconPickerAdapter.updateData(colors)
    }
    
}
