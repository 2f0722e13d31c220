/*
 * Positive-button handler for StudyRoomDetailFragment dialogs: id 0 removes members, 1 confirms
 * dissolving, and others confirm leaving, each as a lifecycle coroutine.
 */
package com.landevia.todo

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class StudyRoomDetailConfirmListener(val f: StudyRoomDetailFragment, val id: Int) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, w: Int) {
        when (id) {
            0 -> {
                f.lifecycleScope.launch { f.removeUnderperforming() }
            }
            1 -> {
                f.lifecycleScope.launch { f.confirmDissolve() }
            }
            else -> {
                f.lifecycleScope.launch { f.confirmLeave() }
            }
        }
    }
}
