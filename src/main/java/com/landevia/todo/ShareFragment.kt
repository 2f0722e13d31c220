/*
 * Runs the invite screen. ShareViewModel's LiveData fill the code, the invite count, the claimable
 * points, the share button state and the inviter row. loadData runs once per view and passes a
 * fingerprint to the activity-scoped badge view model. Buttons use ShareClickListener codes 0 to
 * 5, and the menu uses ResultAndMenuListener code 5. Binding an inviter takes two steps:
 * lookupInviter fetches and confirms, then DialogActionListener2 calls invokeSubmitInviterCode,
 * which binds, updates the cached account and reloads.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.landevia.todo.api.InviterCodeRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.databinding.FragmentShareBinding
import com.landevia.todo.viewmodel.ShareViewModel

/** 邀请好友：自己的邀请码、分享、邀请记录与奖励入口、绑定邀请人 */
class ShareFragment : Fragment() {

    var binding: FragmentShareBinding? = null
    val inviteViewModel: ShareViewModel by viewModels()
    /**
     * Activity-scoped, so every fragment in the activity shares this badge state.
     */
    private val badgeViewModel: com.landevia.todo.viewmodel.MineTabBadgeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentShareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        b.toolbar.setNavigationOnClickListener(ShareClickListener(this, 0))
        b.toolbar.setOnMenuItemClickListener(ResultAndMenuListener(this, 5))
        b.btnCopyCode.setOnClickListener(ShareClickListener(this, 1))
        b.btnShare.setOnClickListener(ShareClickListener(this, 2))
        b.btnInvitationRecords.setOnClickListener(ShareClickListener(this, 3))
        b.btnReferralReward.setOnClickListener(ShareClickListener(this, 4))
        b.btnBindInviter.setOnClickListener(ShareClickListener(this, 5))
        // The binding!! reads are safe only because each observer is tied to viewLifecycleOwner.
        inviteViewModel.shareInfo.observe(viewLifecycleOwner) { binding!!.tvInviteCode.text = it ?: "--" }
        inviteViewModel.inviteCount.observe(viewLifecycleOwner) { binding!!.tvInviteCount.text = getString(R.string.share_invite_count, it) }
        inviteViewModel.points.observe(viewLifecycleOwner) { binding!!.tvClaimablePoints.text = getString(R.string.share_claimable_points, it) }
        inviteViewModel.shareEnabled.observe(viewLifecycleOwner) { binding!!.btnShare.isEnabled = it }
        // loading tells whether an inviter is bound; one can be bound only once.
        inviteViewModel.loading.observe(viewLifecycleOwner) { binding!!.layoutInviter.visibility = if (it) View.GONE else View.VISIBLE }
        // The callback receives a fingerprint, which is passed on to mark the share page as seen.
        inviteViewModel.loadData { fp -> badgeViewModel.markShareSeenWithFingerprint(fp) }
    }

    fun shareApp() {
        // Calls the share listener (code 1) directly; shareInfo may still be null if not loaded.
        ViewActionListener(getString(R.string.app_name), this, inviteViewModel.shareInfo.value, 1).onClick(requireView())
    }

    /** Looks the code up and asks before binding; DialogActionListener2 then submits it. */
    suspend fun lookupInviter(code: String) {
        // Any exception becomes null, shown as a network error.
        val resp = try { RetrofitClient.userApi.lookupInviter(InviterCodeRequest(code)) } catch (_: Exception) { null }
        // Stops if the fragment was detached while the request ran.
        if (!isAdded) return
        if (resp == null || !resp.isSuccess) {
            Toast.makeText(requireContext(), resp?.message ?: "网络错误", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.share_inviter_confirm, resp.data?.inviterNickname ?: code))
            .setPositiveButton(android.R.string.ok, DialogActionListener2(0, this, code))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    suspend fun invokeSubmitInviterCode(fragment: ShareFragment, code: String) {
        val resp = try { RetrofitClient.userApi.bindInviter(InviterCodeRequest(code)) } catch (_: Exception) { null }
        val user = resp?.data
        // The cached account is updated before the isAdded check, so it matches the server even if
        // the screen is gone.
        if (resp != null && resp.isSuccess && user != null) fragment.inviteViewModel.auth.updateFromUserInfo(user)
        if (!fragment.isAdded) return
        val ok = resp?.isSuccess == true
        Toast.makeText(fragment.requireContext(), if (ok) "绑定成功" else resp?.message ?: "网络错误", Toast.LENGTH_SHORT).show()
        // Reloads without a callback, so the badge fingerprint is not sent again.
        if (ok) fragment.inviteViewModel.loadData()
    }
}
