/*
 * Dispatches three buttons on the schedule screen by action code. Code 0 opens the device's
 * auto-start settings and code 1 navigates up. Any other code runs showAddScheduleDialog inside
 * the fragment's lifecycleScope, which cancels that work once the fragment's lifecycle is
 * destroyed.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.helper.DevicePermissions
import kotlinx.coroutines.launch

class ScheduleClickListener(
    val fragment: ScheduleFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val fragment = fragment
                val ctx = fragment.requireContext()
                DevicePermissions.openAutoStartSettings(ctx)
            }
            1 -> {
                val fragment = fragment
                fragment.findNavController().navigateUp()
            }
            else -> {
                val fragment = fragment
                fragment.lifecycleScope.launch { fragment.showAddScheduleDialog() }
            }
        }
    }
}
