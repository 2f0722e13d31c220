/*
 * Builds, but does not show, the same lock-points hint dialog for the schedule screen. Its single
 * confirm button has no listener and only dismisses.
 */
package com.landevia.todo.utils

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landevia.todo.R
import com.landevia.todo.ScheduleFragment

internal class LockPointsHintHelperScheduleListVisit(private val fragment: ScheduleFragment) : Function0<AlertDialog> {
    override fun invoke(): AlertDialog {
        // requireContext throws IllegalStateException unless the fragment is attached when this is
        // invoked.
        return MaterialAlertDialogBuilder(fragment.requireContext())
        .setTitle(R.string.lock_points_hint_title)
        .setMessage(R.string.lock_points_hint_message)
        .setPositiveButton(R.string.points_rules_confirm, null)
        .create()
    }
}
