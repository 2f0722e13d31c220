/*
 * Checks the three shipping fields when the dialog button is pressed and, if none is blank after
 * trimming, disables submit and passes them with the prize id to the fragment's submit.
 */
package com.landevia.todo

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LotteryShippingSubmitListener(
    private val fragment: LotteryWinShippingFragment,
    private val prizeId: Long
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val f = fragment
        val pId = prizeId

        // A null field reads as empty, so blank or whitespace-only input shows the required-field
        // toast and returns before anything is sent.
        val name = f.binding.etRecipientName.text?.toString()?.trim().orEmpty()
        val phone = f.binding.etRecipientPhone.text?.toString()?.trim().orEmpty()
        val address = f.binding.etShippingAddress.text?.toString()?.trim().orEmpty()

        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            Toast.makeText(f.requireContext(), R.string.lottery_shipping_error_required, Toast.LENGTH_SHORT).show()
            return
        }

        // Turned off before submit; nothing here turns it back on.
        f.binding.btnSubmit.isEnabled = false
        f.submit(pId, name, phone, address)
    }
}
