/*
 * Opens the week-trend dialog for a clicked usage entry's package, using the list dialog's parent
 * fragment manager.
 */
package com.landevia.todo.dialog

import com.landevia.todo.model.AppUsageStatsEntity

class AppUsageAllListItemClick(
    private val dialog: AppUsageAllListDialog
) : (AppUsageStatsEntity) -> Unit {
    override fun invoke(stats: AppUsageStatsEntity) {
        AppUsageWeekTrendDialog.newInstance(stats.packageName)
            .show(dialog.parentFragmentManager, "AppUsageWeekTrendDialog")
    }
}
