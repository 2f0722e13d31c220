/*
 * Shows a non-cancelable loading dialog only after a delay. begin starts a delayed job on the
 * fragment's view lifecycle scope. end cancels that job and dismisses any dialog the job created.
 * The job and dialog fields carry state between the two calls.
 */
package com.landevia.todo.util

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 一次「防闪」加载会话；可与 [withLoadingDialog] 联用，也可在 try/finally 里手动 begin/end。 */
class LoadingDialogSession(private val fragment: Fragment) {
    private var dialog: Dialog? = null
    private var job: Job? = null

    fun begin() {
        // A repeated begin is ignored while a job is held. Once end clears the job, begin works
        // again.
        if (job != null) return
        job = fragment.viewLifecycleOwner.lifecycleScope.launch {
            delay(500L)
            if (!fragment.isAdded) return@launch
            val ctx = fragment.context ?: return@launch
            val d = Dialog(ctx, R.style.Theme_LandeViaToDo_LoadingDialog).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_loading)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                window?.let { w ->
                    w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // This is 280 dp in pixels: at density 3.0 it is 840 px.
                    val widthPx = (280 * ctx.resources.displayMetrics.density).toInt()
                    w.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            d.show()
            dialog = d
        }
    }

    fun end() {
        // Cancelling inside the 500 ms wait means no dialog is ever built. If the dialog has
        // already shown, dismiss removes it.
        job?.cancel()
        job = null
        dialog?.dismiss()
        dialog = null
    }
}
