package com.landevia.todo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.LotteryShippingClaimBody
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.databinding.FragmentLotteryWinShippingBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 中奖填写收货地址页面。
 * - 新建模式（默认）：接收 [winnerId] 参数，填写后提交。
 * - 只读模式（readOnly=true）：展示已填写的地址，不可编辑。
 *   - 若 fulfillmentStatus=DELIVERED 且有 trackingNumber，展示一键复制物流单号区域。
 */
class LotteryWinShippingFragment : Fragment() {
    private var _binding: FragmentLotteryWinShippingBinding? = null
    internal val binding get() = requireNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_lottery_win_shipping, container, false)
        _binding = FragmentLotteryWinShippingBinding.bind(v)
        return v
    }

    /**
     * The toolbar is detached from the activity before the view goes away, so the action bar does
     * not keep pointing at this fragment's toolbar.
     */
    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
        // The binding is cleared after super so that binding throws if anything reaches it once
        // the view is destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument or missing key yields 0, and so does any value at or below
        // DEFAULT_VALUE. All of these go back with an error toast before the toolbar or any field
        // is set up.
        val winnerId = arguments?.getLong("winnerId") ?: DEFAULT_VALUE.toLong()
        if (winnerId <= DEFAULT_VALUE) {
            Toast.makeText(requireContext(), R.string.lottery_shipping_error_no_id, Toast.LENGTH_SHORT).show()
            findNavController().popBackStack()
            return
        }
        val readOnly = arguments?.getBoolean("readOnly", false) ?: false
        val fulfillmentStatus = arguments?.getString("fulfillmentStatus").orEmpty()
        val trackingNumber = arguments?.getString("trackingNumber").orEmpty()

        (requireActivity() as MainActivity).setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        if (readOnly) {
            binding.toolbar.title = getString(R.string.lottery_shipping_title_view)
            binding.tvIntro.setText(
                if (fulfillmentStatus == "DELIVERED") R.string.lottery_shipping_intro_readonly_delivered
                else R.string.lottery_shipping_intro_readonly
            )
            binding.etRecipientName.setText(arguments?.getString("recipientName").orEmpty())
            binding.etRecipientPhone.setText(arguments?.getString("recipientPhone").orEmpty())
            binding.etShippingAddress.setText(arguments?.getString("shippingAddress").orEmpty())
            // In read-only mode the fields only show the argument values, which may be empty
            // strings, and they cannot be edited or submitted.
            binding.etRecipientName.isEnabled = false
            binding.etRecipientPhone.isEnabled = false
            binding.etShippingAddress.isEnabled = false
            binding.btnSubmit.visibility = View.GONE

            // Both conditions are needed: a DELIVERED status with a blank tracking number still
            // hides the copy area.
            if (fulfillmentStatus == "DELIVERED" && trackingNumber.isNotBlank()) {
                binding.groupTracking.visibility = View.VISIBLE
                binding.tvTrackingNumber.text = trackingNumber
                binding.btnCopyTracking.setOnClickListener {
                    val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("tracking_number", trackingNumber))
                    Toast.makeText(requireContext(), R.string.lottery_shipping_copied, Toast.LENGTH_SHORT).show()
                }
            } else {
                binding.groupTracking.visibility = View.GONE
            }
        } else {
            binding.btnSubmit.setOnClickListener {
                // Input is trimmed before the blank check, so whitespace-only fields count as
                // empty and trimmed values are what get sent.
                val name = binding.etRecipientName.text?.toString()?.trim().orEmpty()
                val phone = binding.etRecipientPhone.text?.toString()?.trim().orEmpty()
                val address = binding.etShippingAddress.text?.toString()?.trim().orEmpty()
                if (name.isBlank() || phone.isBlank() || address.isBlank()) {
                    Toast.makeText(requireContext(), R.string.lottery_shipping_error_required, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The button is disabled before the request starts so repeated taps cannot send
                // duplicate claims. It is enabled again only in the failure path. On success the
                // screen is popped instead.
                binding.btnSubmit.isEnabled = false
                submit(winnerId, name, phone, address)
            }
        }
    }

    private fun submit(winnerId: Long, name: String, phone: String, address: String) {
        // The coroutine is bound to the view lifecycle, so leaving the screen cancels the request
        // rather than touching a destroyed binding.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = RetrofitClient.lotteryApi.submitWinShipping(
                    winnerId,
                    LotteryShippingClaimBody(recipientName = name, recipientPhone = phone, shippingAddress = address),
                )
                // A response with isSuccess false is turned into an ApiException so it takes the
                // same catch path as a network failure: the button is re-enabled and the server
                // message is shown, or the generic submit error if it has none.
                if (!response.isSuccess) {
                    throw ApiException(response.code, response.message ?: getString(R.string.lottery_shipping_error_submit))
                }
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), R.string.lottery_shipping_ok, Toast.LENGTH_SHORT).show()
                    // The empty result bundle under "lottery_shipping_ok" is posted on the
                    // activity's fragment manager before popping, so a screen listening on that
                    // manager can react once the claim is saved.
                    requireActivity().supportFragmentManager.setFragmentResult("lottery_shipping_ok", Bundle())
                    findNavController().popBackStack()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.btnSubmit.isEnabled = true
                    val msg = e.message ?: getString(R.string.lottery_shipping_error_submit)
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
