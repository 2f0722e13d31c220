/*
 * Dialog click listener that turns a button press into an EffectScope choice and passes it to the
 * callback.
 */
package app.ui

import android.content.DialogInterface

class EffectScopeClickListener(val kind: Int, val callback: (com.landevia.todo.AddTodoDialogFragment.EffectScope) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog's which index is ignored: kind 0 always reports ALL, and any other kind
        // reports FUTURE, whichever button fired.
        when (kind) {
            0 -> {
                val f = callback
                val scope = com.landevia.todo.AddTodoDialogFragment.EffectScope.ALL
                f.invoke(scope)
            }
            else -> {
                val f = callback
                val scope = com.landevia.todo.AddTodoDialogFragment.EffectScope.FUTURE
                f.invoke(scope)
            }
        }
    }
}
