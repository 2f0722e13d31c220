/*
 * Handles clicks on the mode selection screen by an index fixed when the listener is built, so one
 * class serves every row. Index 0 goes back and 1 sets mode 0 directly. Indexes 2 and 3 set modes
 * 2 and 1, but first check overlay permission. Indexes 4 and 5 open the whitelist and
 * entertainment quota screens with slide animations. Any other index only shows the permission
 * guide.
 */
package com.landevia.todo

import android.provider.Settings
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.dialog.PermissionGuideDialogFragment

class ModeSelectionClickListener(
    private val fragment: ModeSelectionFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> with(fragment) {
                findNavController().navigateUp()
            }
            1 -> with(fragment) {
                setMode(0)
            }
            2 -> with(fragment) {
                // When the app cannot draw over other apps, the guide dialog is shown first and
                // the mode is set only from its dismiss callback, so the switch waits until the
                // guide is closed.
                if (!Settings.canDrawOverlays(requireContext())) {
                    PermissionGuideDialogFragment().apply {
                        onDismissCallback = { setMode(2) }
                    }.show(parentFragmentManager, "PermissionGuideDialog")
                } else {
                    setMode(2)
                }
            }
            // The numbering crosses here: index 3 selects mode 1, while index 2 above selects mode
            // 2.
            3 -> with(fragment) {
                if (!Settings.canDrawOverlays(requireContext())) {
                    PermissionGuideDialogFragment().apply {
                        onDismissCallback = { setMode(1) }
                    }.show(parentFragmentManager, "PermissionGuideDialog")
                } else {
                    setMode(1)
                }
            }
            4 -> with(fragment) {
                findNavController().navigate(
                    R.id.action_nav_mode_selection_to_nav_whitelist,
                    null,
                    NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_in_right)
                        .setExitAnim(R.anim.slide_out_left)
                        .setPopEnterAnim(R.anim.slide_in_left)
                        .setPopExitAnim(R.anim.slide_out_right)
                        .build()
                )
            }
            5 -> with(fragment) {
                findNavController().navigate(
                    R.id.action_nav_mode_selection_to_nav_entertainment_quota,
                    null,
                    NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_in_right)
                        .setExitAnim(R.anim.slide_out_left)
                        .setPopEnterAnim(R.anim.slide_in_left)
                        .setPopExitAnim(R.anim.slide_out_right)
                        .build()
                )
            }
            else -> with(fragment) {
                // No dismiss callback is set, so closing this guide changes no mode.
                PermissionGuideDialogFragment().show(parentFragmentManager, "PermissionGuideDialog")
            }
        }
    }
}
