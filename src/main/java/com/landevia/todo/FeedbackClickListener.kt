/*
 * Handles three kinds of taps on the feedback screen, chosen by the action code given at
 * construction: 0 goes back, 1 checks and sends the typed text, and any other value opens the
 * system image picker through the fragment's launcher. The fragment owns the binding, the launcher
 * and the send coroutine; this listener only reads the input, shows a validation dialog or starts
 * the send.
 */
package com.landevia.todo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.databinding.DialogFeedbackValidationBinding
import kotlinx.coroutines.launch
import com.google.android.material.button.MaterialButton
import app.ui.DialogDismissClickListener

class FeedbackClickListener(
    val fragment: FeedbackFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = fragment
        when (action) {
            0 -> fragment.findNavController().navigateUp()
            1 -> {
                // The binding is asserted non-null, so this branch must only run while the
                // fragment's view exists; the text is trimmed, and a null Editable becomes an
                // empty string.
                val binding = fragment.binding!!
                val subject = binding.etContent.text?.toString()?.trim().orEmpty()
                // Length is counted in code points, not String.length, and must be from 6 to 99
                // inclusive.
                val length = subject.codePointCount(0, subject.length)
                // Example: "hello" is 5 code points and opens the dialog, while six emoji are 12
                // chars but only 6 code points and pass.
                if (length < 6 || length > 99) {
                    // Inflated with no parent because the view becomes the whole content of an
                    // AlertDialog.
                    val messageView = fragment.layoutInflater
                        .inflate(R.layout.dialog_feedback_validation, null, false)
                    messageView as LinearLayout
                    val dialog = DialogFeedbackValidationBinding.bind(messageView)
                    // Each of these lookups throws a NullPointerException naming the resource if
                    // the layout lacks the OK button, the message or the title view.
                    messageView.findViewById<MaterialButton>(R.id.btn_dialog_ok)
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.btn_dialog_ok)
                                )
                            )
                    messageView.findViewById<TextView>(R.id.tv_dialog_message)
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.tv_dialog_message)
                                )
                            )
                    messageView.findViewById<TextView>(R.id.tv_dialog_title)
                            ?: throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    messageView.resources.getResourceName(R.id.tv_dialog_title)
                                )
                            )
                    val dialogBuilder = AlertDialog.Builder(fragment.requireContext())
                    dialogBuilder.setView(messageView)
                    val alertDialog = dialogBuilder.create()
                    // The OK button dismisses the dialog through DialogDismissClickListener.
                    dialog.btnDialogOk.setOnClickListener(DialogDismissClickListener(alertDialog, 1))
                    // A transparent window background leaves only the inflated layout's own
                    // background visible.
                    alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    alertDialog.show()
                    // Returning here means nothing is sent and the button stays enabled.
                    return
                }
                // The button is disabled and relabelled before the coroutine starts, so further
                // taps cannot start a second send while it stays disabled.
                binding.btnSubmit.isEnabled = false
                binding.btnSubmit.setText(fragment.getString(R.string.feedback_submitting))
                // Because it runs in the view lifecycle scope, the send is cancelled if the
                // fragment's view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.sendFeedback(subject) }
            }
            else -> {
                val launcher = fragment.pickImageLauncher
                val mediaType = PickVisualMedia.ImageOnly
                // The picker is limited to images.
                val requestBuilder = PickVisualMediaRequest.Builder()
                requestBuilder.setMediaType(mediaType)
                val pickVisualMediaRequest = requestBuilder.build()
                launcher.launch(pickVisualMediaRequest)
            }
        }
    }
}
