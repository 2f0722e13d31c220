/*
 * Handles clicks for FocusPresetListFragment by the id given at construction: 0 pops the back
 * stack, and every other id opens the add dialog inside a lifecycle coroutine.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch

class FocusPresetListClickListener(val f: FocusPresetListFragment, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                f.findNavController().popBackStack()
            }
            else -> {
                f.lifecycleScope.launch { f.showAddDialog() }
            }
        }
    }
}
