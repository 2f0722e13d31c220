package app.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.TodoFragment
import com.landevia.todo.WhitelistFragment
import com.landevia.todo.model.AppRestrictionEntity

class UpdateEmptyStateTask : Runnable {
    val kind: Int
    val fragment: androidx.fragment.app.Fragment
    val items: List<Any?>

    constructor(fragment: TodoFragment, items: List<Any?>) {
        kind = 0
        this.fragment = fragment
        this.items = items
    }

    constructor(items: List<Any?>, fragment: WhitelistFragment) {
        kind = 1
        this.items = items
        this.fragment = fragment
    }

    override fun run() {
        when (kind) {
            0 ->
                (fragment as TodoFragment).binding!!.apply {
                    if (items.isEmpty()) {
                        (emptyView as TextView).visibility = View.VISIBLE
                        (rvTodayTasks as RecyclerView).visibility = View.VISIBLE
                    } else {
                        (emptyView as TextView).visibility = View.GONE
                        (rvTodayTasks as RecyclerView).visibility = View.VISIBLE
                    }
                }
            else -> {
                val whitelistFragment = fragment as WhitelistFragment
                if (items.isEmpty()) {
                    // An empty whitelist ends selection mode before the list is swapped for the
                    // empty state.
                    if (whitelistFragment.selectionMode) {
                        whitelistFragment.exitSelectionMode()
                    }
                    (whitelistFragment.binding!!.rvApps as RecyclerView).visibility = View.GONE
                    (whitelistFragment.binding!!.llEmptyState as LinearLayout).visibility = View.VISIBLE
                } else {
                    (whitelistFragment.binding!!.rvApps as RecyclerView).visibility = View.VISIBLE
                    (whitelistFragment.binding!!.llEmptyState as LinearLayout).visibility = View.GONE
                }

                // While selecting, selected packages that are no longer installed are dropped and
                // the selection UI is redrawn. A null installed list counts as empty and clears
                // the whole selection.
                if (whitelistFragment.selectionMode) {
                    val installed = (whitelistFragment.viewModel.installedApps.value as List<*>?).orEmpty()
                    val all = installed.map { (it as AppRestrictionEntity).packageName }.toSet()
                    whitelistFragment.selectedPackages.retainAll(all)
                    whitelistFragment.updateSelectionUi()
                }
            }
        }
    }
}
