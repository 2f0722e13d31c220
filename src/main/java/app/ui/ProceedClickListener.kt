/*
 * Dialog button listener that sets the shared BooleanRef to true, whatever the action or the
 * button pressed, so code holding the same ref can see that a click happened.
 */
package app.ui

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

class ProceedClickListener(val proceed: Ref.BooleanRef, val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val self = proceed
        with(self) {
            when (action) {
                0 -> proceed.element = true
                1 -> proceed.element = true
                2 -> proceed.element = true
                else -> proceed.element = true
            }
        }
    }
}
