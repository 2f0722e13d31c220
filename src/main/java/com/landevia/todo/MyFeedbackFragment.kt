/*
 * Lists the entries returned by getMyFeedbacks and opens the detail screen for a tapped one.
 * onViewCreated wires the toolbar and the list, then fetches in a coroutine tied to the view's
 * lifecycle. On success it shows either the list or the empty label; a failed response or an
 * exception shows a toast instead.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.databinding.FragmentMyFeedbackBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import app.ui.FeedbackAdapter

class MyFeedbackFragment : Fragment() {
    private var binding: FragmentMyFeedbackBinding? = null

    /**
     * Created with the fragment rather than the view, so the same adapter is reattached when the
     * view is recreated. A tapped id is passed on under "feedbackId".
     */
    private val adapter = FeedbackAdapter { feedbackId ->
        val bundle = Bundle().apply { putLong("feedbackId", feedbackId) }
        findNavController().navigate(R.id.action_nav_my_feedback_to_nav_feedback_detail, bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMyFeedbackBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        binding!!.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvList.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Requests page 0 with size 100, so only the first 100 entries are loaded.
                val response = RetrofitClient.userApi.getMyFeedbacks(0, 100)
                if (response.isSuccess && response.data != null) {
                    // A null items list counts as empty, so the empty label is shown.
                    val items = response.data!!.items ?: emptyList()
                    adapter.submitList(items)
                    binding!!.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                    binding!!.rvList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                } else {
                    Toast.makeText(requireContext(), response.message ?: "加载失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, such as the view being destroyed mid-request, is
                // not reported as an error.
                throw e
            } catch (e: Exception) {
                Toast.makeText(requireContext(), e.message ?: "网络错误", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
