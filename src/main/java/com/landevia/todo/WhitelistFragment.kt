/*
 * Shows the app list published by installedApps of the activity-scoped AppRestrictionViewModel,
 * and lets the user remove apps one at a time or in batches. A long click enters selection mode.
 * That swaps the normal bar for the selection bar, hides the add button and enables the back
 * callback. Later clicks toggle packages in selectedPackages, and updateSelectionUi pushes the
 * count and the set to the adapter. exitSelectionMode reverses all of this and runs on back press,
 * after a confirmed batch removal, or when the list becomes empty.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.viewmodel.AppRestrictionViewModel
import app.zalvebex.RestrictionAppAdapter
import com.landevia.todo.databinding.FragmentWhitelistBinding

class WhitelistFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider in onViewCreated, so it outlives this
     * fragment's view.
     */
    internal lateinit var viewModel: AppRestrictionViewModel
    private lateinit var adapter: RestrictionAppAdapter

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below assumes it runs
     * while the view exists.
     */
    internal var binding: FragmentWhitelistBinding? = null

    // Selection mode state
    internal var selectionMode = false
    /**
     * Package names picked in selection mode. Because it is a set, toggling and select all never
     * duplicate an entry. It is cleared whenever selection mode starts or ends.
     */
    internal val selectedPackages = mutableSetOf<String>()

    /**
     * Registered against viewLifecycleOwner, so it is removed with the view. It is enabled only
     * while in selection mode, so other back presses leave the screen.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exitSelectionMode()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentWhitelistBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity())[AppRestrictionViewModel::class.java]

        // Handle back press in selection mode
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

        // Setup RecyclerView
        adapter = RestrictionAppAdapter(
            requireContext(),
            onRemoveClick = { app ->
                AlertDialog.Builder(requireContext())
                    .setTitle("移除应用")
                    .setMessage("确定要将 ${app.appName} 从白名单中移除吗？")
                    .setPositiveButton("移除") { _, _ ->
                        viewModel.removeFromWhitelist(app.packageName)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            },
            onAppLongClick = { app ->
                if (!selectionMode) {
                    val pkg = app.packageName
                    // Entering the mode seeds the selection with the long-pressed app, so the
                    // batch action has one item right away.
                    selectionMode = true
                    backPressCallback.isEnabled = true
                    selectedPackages.clear()
                    selectedPackages.add(pkg)
                    binding!!.normalBar.visibility = View.GONE
                    binding!!.selectionBar.visibility = View.VISIBLE
                    binding!!.fabAdd.visibility = View.GONE
                    updateSelectionUi()
                }
            },
            onAppClick = { app ->
                if (selectionMode) {
                    val pkg = app.packageName
                    // Toggles membership: a package already selected is removed, otherwise it is
                    // added.
                    if (pkg in selectedPackages) {
                        selectedPackages.remove(pkg)
                    } else {
                        selectedPackages.add(pkg)
                    }
                    updateSelectionUi()
                }
            }
        )
        binding!!.rvApps.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvApps.adapter = adapter

        // Setup listeners
        binding!!.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }

        binding!!.btnSelectAll.setOnClickListener {
            // Only sizes are compared. If the selection holds as many packages as the current
            // list, the button clears everything; otherwise it selects all. For example, 3 of 5
            // selected becomes 5, and 5 of 5 becomes 0.
            val allPackages = adapter.currentList.map { it.packageName }.toSet()
            if (selectedPackages.size == allPackages.size) {
                // Deselect all
                selectedPackages.clear()
            } else {
                selectedPackages.addAll(allPackages)
            }
            updateSelectionUi()
        }

        binding!!.btnBatchDelete.setOnClickListener {
            // With nothing selected, no confirmation dialog is shown.
            if (selectedPackages.isEmpty()) return@setOnClickListener

            AlertDialog.Builder(requireContext())
                .setTitle("批量移除")
                .setMessage("确定要将 ${selectedPackages.size} 个已选中应用从白名单中移除吗？")
                .setPositiveButton("移除") { _, _ ->
                    viewModel.removeWhitelistPackages(selectedPackages.toList())
                    // This runs after toList has already copied the selection for
                    // removeWhitelistPackages, so clearing the set here does not empty that list.
                    exitSelectionMode()
                }
                .setNegativeButton("取消", null)
                .show()
        }

        binding!!.fabAdd.setOnClickListener {
            findNavController().navigate(
                R.id.action_nav_whitelist_to_app_selector,
                null,
                NavOptions.Builder()
                    .setEnterAnim(R.anim.slide_in_right)
                    .setExitAnim(R.anim.slide_out_left)
                    .setPopEnterAnim(R.anim.slide_in_left)
                    .setPopExitAnim(R.anim.slide_out_right)
                    .build()
            )
        }

        // Observe whitelisted apps
        viewModel.installedApps.observe(viewLifecycleOwner) { apps ->
            adapter.submitList(apps) {
                // The commit callback can run after the view has been destroyed, so a null binding
                // makes it return without touching views.
                val b = binding ?: return@submitList
                // Show the empty state when no app is whitelisted
                b.llEmptyState.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
                b.rvApps.visibility = if (apps.isEmpty()) View.GONE else View.VISIBLE

                // Exit selection mode if all items are removed
                if (apps.isEmpty() && selectionMode) {
                    // If the last apps disappear while selecting, the mode is closed so the bars,
                    // the add button and back handling return to normal.
                    exitSelectionMode()
                }
            }
        }
    }

    internal fun exitSelectionMode() {
        // The guard makes repeated calls harmless, for example when both a batch removal and the
        // empty-list observer reach here.
        if (!selectionMode) return
        selectionMode = false
        backPressCallback.isEnabled = false
        selectedPackages.clear()
        binding!!.normalBar.visibility = View.VISIBLE
        binding!!.selectionBar.visibility = View.GONE
        binding!!.fabAdd.visibility = View.VISIBLE
        updateSelectionUi()
    }

    internal fun updateSelectionUi() {
        val b = binding!!
        b.tvSelectedCount.text = getString(R.string.whitelist_selected_count, selectedPackages.size)
        // A new set built with toSet is passed, so later changes to selectedPackages do not alter
        // what the adapter was given.
        adapter.setSelectionMode(selectionMode, selectedPackages.toSet())
    }

}
