/*
 * Collects feedback text and up to three picked images, submits them through FeedbackViewModel and
 * reports the outcome. imageUris is the shared state: the picker callback and each thumbnail's
 * remove button change it, and updateImageViews rebuilds the image row from it every time. binding
 * exists only between onCreateView and onDestroyView, so code that can run later checks it for
 * null. A submit disables the button and runs sendFeedback in lifecycleScope, which restores the
 * button and then either navigates up or shows the error.
 */
package com.landevia.todo

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.landevia.todo.databinding.FragmentFeedbackBinding
import com.landevia.todo.databinding.ItemFeedbackAddBinding
import com.landevia.todo.databinding.ItemFeedbackImageBinding
import com.landevia.todo.viewmodel.FeedbackViewModel
import kotlinx.coroutines.launch

class FeedbackFragment : Fragment() {

    internal var binding: FragmentFeedbackBinding? = null
    private val viewModel: FeedbackViewModel by viewModels()
    /**
     * Holds at most three URIs: the picker callback trims additions to the free slots, and the add
     * tile is hidden at three.
     */
    internal val imageUris = ArrayList<Uri>()

    internal val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(3)) { uris ->
        val remaining = 3 - imageUris.size
        uris.take(remaining).forEach { imageUris.add(it) }
        updateImageViews()
    }

    /**
     * Keeps tvCounter equal to the character count of etContent; it is attached in onViewCreated
     * and detached in onDestroyView.
     */
    private val textWatcher = object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            binding?.let { b ->
                b.tvCounter.text = (s?.length ?: 0).toString()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = FragmentFeedbackBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        // Detaches the watcher while binding is still set; binding is cleared last, after the
        // superclass call.
        binding!!.etContent.removeTextChangedListener(textWatcher)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!

        b.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        b.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_my_feedback) {
                findNavController().navigate(R.id.action_nav_feedback_to_nav_my_feedback)
                true
            } else false
        }

        b.etContent.addTextChangedListener(textWatcher)
        // Re-applies the current text so the counter is refreshed
        b.etContent.setText(b.etContent.text?.toString() ?: "")
        b.btnSubmit.setOnClickListener {
            val content = b.etContent.text?.toString()?.trim()
            // Whitespace-only input trims to empty and is rejected here, with the hint shown as
            // the field error.
            if (content.isNullOrEmpty()) {
                b.etContent.error = getString(R.string.feedback_content_hint)
                return@setOnClickListener
            }
            // The disabled button blocks repeat submits until sendFeedback re-enables it.
            b.btnSubmit.isEnabled = false
            b.btnSubmit.text = ""
            // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
            lifecycleScope.launch {
                sendFeedback(content)
            }
        }

        updateImageViews()
    }

    internal fun updateImageViews() {
        val b = binding!!
        // Clears and rebuilds on every call, so the row always mirrors imageUris in order.
        b.llImages.removeAllViews()
        val inflater = layoutInflater

        for (uri in imageUris) {
            val imgBind = ItemFeedbackImageBinding.inflate(inflater, b.llImages, false)
            Glide.with(this).load(uri).centerCrop().into(imgBind.ivThumb)
            imgBind.btnRemove.setOnClickListener {
                // Removes the first entry equal to the captured uri, then redraws so the add tile
                // can return.
                imageUris.remove(uri)
                updateImageViews()
            }
            b.llImages.addView(imgBind.root)
        }

        // The add tile appears only while fewer than three images are held.
        if (imageUris.size < 3) {
            val addBind = ItemFeedbackAddBinding.inflate(inflater, b.llImages, false)
            addBind.root.setOnClickListener { pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
            b.llImages.addView(addBind.root)
        }
    }

    internal suspend fun sendFeedback(content: String) {
        // toList passes a copy, so later changes to imageUris don't affect this submission.
        val result = viewModel.submitFeedback(content, imageUris.toList())
        // Runs after the suspend call; if the view was destroyed meanwhile, binding is null and
        // there is nothing left to update.
        val b = binding ?: return
        b.btnSubmit.isEnabled = true
        b.btnSubmit.text = getString(R.string.feedback_submit)

        // On success shows a toast and leaves the screen; on failure stays for a retry, showing
        // the exception message or the fixed fallback text.
        if (result.isSuccess) {
            Toast.makeText(requireContext(), R.string.feedback_submit_success, Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
        } else {
            Toast.makeText(
                requireContext(),
                result.exceptionOrNull()?.message ?: "提交失败",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
