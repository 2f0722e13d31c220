/*
 * Builds, but does not show, a Material dialog for the focus preset list with the lock-points hint
 * title and message. Its confirm button has no listener, so it only dismisses.
 */
package com.landevia.todo.utils

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landevia.todo.FocusPresetListFragment
import com.landevia.todo.R

internal class LockPointsHintHelperFocusPresetListVisit(private val fragment: FocusPresetListFragment) : Function0<AlertDialog> {
    override fun invoke(): AlertDialog {
        // requireContext throws IllegalStateException if the fragment is not attached, so call
        // this only while attached.
        return MaterialAlertDialogBuilder(fragment.requireContext())
        .setTitle(R.string.lock_points_hint_title)
        .setMessage(R.string.lock_points_hint_message)
        .setPositiveButton(R.string.points_rules_confirm, null)
        .create()
    }
}
