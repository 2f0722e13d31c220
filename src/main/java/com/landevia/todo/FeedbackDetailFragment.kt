/*
 * Shows one feedback entry read-only. It reads a positive id from the arguments, fetches that
 * entry once through the user API in a coroutine tied to the view lifecycle, then fills in the
 * submitted time, the content, an image notice and an optional reply card. A bad id, a failed
 * response, null data or an exception shows a toast and navigates back up.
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
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.databinding.FragmentFeedbackDetailBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 意见反馈详情页（只读展示内容、时间、回复与打包图片说明） */
class FeedbackDetailFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentFeedbackDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Missing arguments give -1 and a missing key gives 0, so both are rejected by the id check
     * below.
     */
    private val feedbackId: Long by lazy { arguments?.getLong("feedbackId") ?: -1L }
    /**
     * Times are formatted in DateUtils.timeZone rather than the device's default zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).apply {
        timeZone = DateUtils.timeZone
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFeedbackDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        if (feedbackId <= 0) {
            Toast.makeText(requireContext(), "参数错误", Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            return
        }

        // Tying the coroutine to the view lifecycle cancels the request when the view is
        // destroyed, so binding is never touched after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val res = RetrofitClient.userApi.getFeedbackDetail(feedbackId)
                if (!res.isSuccess || res.data == null) {
                    Toast.makeText(requireContext(), res.message ?: "加载失败", Toast.LENGTH_SHORT).show()
                    findNavController().navigateUp()
                    return@launch
                }
                // Safe here because the check just above returns when data is null.
                val d = res.data!!
                binding.tvSubmittedTime.text = if (d.createdAtMillis != null) {
                    dateFormat.format(Date(d.createdAtMillis))
                } else {
                    ""
                }
                binding.tvContent.text = d.content ?: ""
                binding.tvImagesOmitted.visibility =
                    if (d.hasImages == true) View.VISIBLE else View.GONE

                // A reply made only of whitespace trims to empty, so the reply card is hidden.
                val reply = d.replyContent?.trim().orEmpty()
                if (reply.isNotEmpty()) {
                    binding.cardReply.visibility = View.VISIBLE
                    binding.tvReplyContent.text = reply
                    binding.tvReplyTime.text = if (d.repliedAtMillis != null) {
                        dateFormat.format(Date(d.repliedAtMillis))
                    } else {
                        ""
                    }
                } else {
                    binding.cardReply.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that leaving the screen does not show an error toast
                // or navigate a second time.
                if (e is CancellationException) throw e
                Toast.makeText(requireContext(), e.message ?: "网络错误", Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
            }
        }
    }
}
