/*
 * Handles three kinds of taps on the app-selection screen, chosen by the action code fixed at
 * construction. Code 0 navigates up. Code 1 toggles between all listed packages selected and none
 * selected. Any other code launches a coroutine that checks membership and hands the count to the
 * view model. The toggle writes the same set to the adapter's selectedPackages and to the view
 * model's whitelistState, so the checkboxes and the stored state agree.
 */
package com.landevia.todo

import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import membership.StatusChecker

class AppSelectorClickListener(
    val fragment: AppSelectorFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val fragment = fragment
                fragment.findNavController().navigateUp()
            }
            1 -> {
                val fragment = fragment
                val selectedPackages = fragment.adapter.selectedPackages
                // Converting to a set counts each package name once, even if the selection holds
                // duplicates.
                val selectedCount = selectedPackages.toSet().size
                val totalCount = fragment.adapter.getCurrentList().size
                // The selection counts as complete when its size equals the number of listed rows.
                // For example, 5 selected of 5 rows clears the selection, and 3 of 5 selects all
                // 5. An empty list with nothing selected also counts as complete and clears again.
                val allSelected = selectedCount == totalCount
                if (allSelected) {
                    fragment.adapter.selectedPackages.clear()
                    // A full rebind is used because every row's checked state may have changed.
                    fragment.adapter.notifyDataSetChanged()
                    fragment.viewModel.whitelistState.value = emptySet()
                } else {
                    val currentList = fragment.adapter.getCurrentList()
                    val allPackages = currentList.map { it.packageName }.toSet()
                    fragment.adapter.selectedPackages.clear()
                    fragment.adapter.selectedPackages.addAll(allPackages)
                    fragment.adapter.notifyDataSetChanged()
                    // The published set is rebuilt from the adapter's current list rather than
                    // reusing allPackages.
                    val allPackagesAfter = fragment.adapter.getCurrentList().map { it.packageName }.toSet()
                    fragment.viewModel.whitelistState.value = allPackagesAfter
                }
            }
            else -> {
                val fragment = fragment
                val selectedPackages = fragment.adapter.selectedPackages
                val selectedCount = selectedPackages.toSet().size
                // With nothing selected, no coroutine starts and the tap has no effect.
                if (selectedCount > 0) fragment.lifecycleScope.launch {
                    // No cached membership counts as not a member.
                    val memberActive = StatusChecker.isPremiumMember(fragment.requireContext())
                    // Both the deduplicated selection size and the membership flag travel with the
                    // listener into the view model's count query.
                    fragment.viewModel.getWhitelistCount(
                        SelectionCountListener(
                            fragment,
                            selectedCount,
                            memberActive
                        )
                    )
                }
            }
        }
    }
}
