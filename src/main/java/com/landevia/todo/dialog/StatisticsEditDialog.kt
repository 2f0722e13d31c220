/*
 * Shows every StatisticsType value as a checkable list in a bottom sheet and reports the chosen
 * set through onSelectionChanged when the user confirms. The selectedTypes set object itself is
 * handed to the list adapter. The confirm button is enabled only while exactly four items are
 * selected, both when the view opens and whenever the adapter reports a new count. Callers set
 * selectedTypes and onSelectionChanged before the view is created.
 */
package com.landevia.todo.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogStatisticsEditBinding
import com.landevia.todo.model.StatisticsType
import app.ui.ConfigurableListAdapter

class StatisticsEditDialog : BaseBottomSheetFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the !! accesses below assume the view
     * exists.
     */
    internal var binding : DialogStatisticsEditBinding? = null
    var selectedTypes = mutableSetOf<StatisticsType>()
    var statisticsTypes = listOf<StatisticsType>()
    var onSelectionChanged: ((Set<StatisticsType>) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogStatisticsEditBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val types = StatisticsType.values().toList()

        binding!!.rvStatisticsOptions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = ConfigurableListAdapter(
                items = types,
                selectedSet = selectedTypes,
                onChecked = TypeSelectionListener(this@StatisticsEditDialog),
                onSelectionChanged = { count -> binding!!.btnConfirm.isEnabled = count == 4 }
            )
        }
        // Initial state comes from the preselected set; for example, three preselected types leave
        // the button disabled until a fourth is checked.
        binding!!.btnConfirm.isEnabled = selectedTypes.size == 4
        binding!!.btnConfirm.setOnClickListener {
            // Passes the selectedTypes set object itself, not a copy.
            onSelectionChanged?.invoke(selectedTypes)
            dismiss()
        }
    }
}
