package com.landevia.todo.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogStatisticsEditBinding
import com.landevia.todo.model.StatisticsType
import app.ui.ConfigurableListAdapter

/**
 * Bottom sheet where the user picks exactly four statistics types; confirm stays disabled until
 * four are chosen.
 */
class StatisticsEditDialog : BaseBottomSheetFragment() {
    private var binding : DialogStatisticsEditBinding? = null
    private var selectedTypes = mutableSetOf<StatisticsType>()
    private var statisticsTypes = listOf<StatisticsType>()
    var onSelectionChanged: ((Set<StatisticsType>) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogStatisticsEditBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    /**
     * Clears the binding so the destroyed view is not retained; binding!! after this point would
     * throw.
     */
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
                initialSelectedTypes = selectedTypes,
                onAddClick = { type ->
                    if (selectedTypes.size < 4) {
                        selectedTypes.add(type)
                        binding!!.btnConfirm.isEnabled = selectedTypes.size == 4
                    }
                },
                onRemoveClick = { type ->
                    selectedTypes.remove(type)
                }
            )
        }
        // Sets the initial state from any preselected types, e.g. three preselected leaves confirm
        // disabled.
        binding!!.btnConfirm.isEnabled = selectedTypes.size == 4
        binding!!.btnConfirm.setOnClickListener {
            // Passes the live mutable set, not a copy.
            onSelectionChanged?.invoke(selectedTypes)
            dismiss()
        }
    }
}
