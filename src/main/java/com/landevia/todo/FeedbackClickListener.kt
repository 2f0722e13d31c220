package com.landevia.todo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.c_2
import com.google.android.material.button.MaterialButton
import app.todo.dao.CoroutineBuilders
import app.todo.dao.LockDownRecordDao
import coroutines.LifecycleScopes
import media.DefaultMediaType
import media.ImageMediaType
import app.ui.DialogDismissClickListener

/**
 * The action picks the behaviour: 0 runs the glide call on the fragment, 1 submits feedback, any
 * other value opens the image picker.
 */
class FeedbackClickListener(
    val fragment: FeedbackFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = fragment
        when (action) {
            0 -> c_2.u(fragment).m()
            1 -> {
                val binding = fragment.binding!!
                val subject = binding.d.text?.toString()?.trim().orEmpty()
                // Length is measured by this helper, not String.length, and must be from 6 to 99
                // inclusive.
                val length = c_2.m(subject)
                if (length < 6 || length > 99) {
                    val messageView = fragment.layoutInflater
                        .inflate(R.layout.dialog_feedback_validation, null, false)
                    // Each required view is looked up by ID, and a missing one throws with its
                    // resource name instead of failing later.
                    val dialog = LockDownRecordDao(
                        messageView as LinearLayout,
                        c_2.t(messageView, R.id.btn_dialog_ok) as MaterialButton?
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.btn_dialog_ok)
                                )
                            ),
                        c_2.t(messageView, R.id.tv_dialog_message) as TextView?
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.tv_dialog_message)
                                )
                            ),
                        c_2.t(messageView, R.id.tv_dialog_title) as TextView?
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.tv_dialog_title)
                                )
                            ),
                        3
                    )
                    val dialogBuilder = AlertDialog.Builder(fragment.requireContext())
                    dialogBuilder.n(messageView)
                    val alertDialog = dialogBuilder.create()
                    dialog.button.setOnClickListener(DialogDismissClickListener(alertDialog, 1))
                    // A transparent window background lets the inflated layout's own shape show
                    // instead of the default dialog frame.
                    alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    alertDialog.show()
                    // The invalid case ends here, so nothing is submitted.
                    return
                }
                // The submit button is disabled before launching, so repeated taps cannot send the
                // same feedback twice.
                binding.c.isEnabled = false
                binding.c.setText(fragment.getString(R.string.feedback_submitting))
                CoroutineBuilders.launch(LifecycleScopes.lifecycleScope(fragment.viewLifecycleOwner), null, null, FeedbackSubmitCoroutine(fragment, subject), 3)
            }
            else -> {
                val launcher = fragment.pickImageLauncher
                val mediaType = ImageMediaType.INSTANCE
                // The builder is filled in but not used; the request is set up directly below
                val requestBuilder = androidx.activity.result.i_2(0)
                requestBuilder.b = mediaType
                val pickVisualMediaRequest = androidx.activity.result.j_2()
                pickVisualMediaRequest.a = DefaultMediaType.INSTANCE
                // The last assignment wins, so the picker is limited to images.
                pickVisualMediaRequest.a = mediaType
                launcher.launch(pickVisualMediaRequest)
            }
        }
    }
}
