/*
 * Drives the "mine" tab: it shows the user's points, jade balance, card summary, focus-day stats,
 * avatar, member status and pending account deletion, and sends each row's taps to
 * MineMenuClickListener. MineFragment builds its view binding in onCreateView and wires LiveData
 * observers from MineViewModel and the activity-scoped MineTabBadgeViewModel in onViewCreated.
 * Each resume refreshes stats and, for a logged-in user, fetches balances, syncs and may show a
 * once-per-day member-expiry reminder. The internal navigation, restore and clear methods are the
 * actions that MineMenuClickListener and the reminder dialog call back into.
 */
package com.landevia.todo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import avatars.AvatarBinder
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.viewmodel.MineTabBadgeViewModel
import com.landevia.todo.viewmodel.MineViewModel
import com.landevia.todo.databinding.FragmentMineBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 我的页面（Fragment 实现，布局通过 ViewBinding 绑定）。
 *
 * 负责 UI 初始化、状态展示与交互。
 */
class MineFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below relies on
     * running inside that window, which the viewLifecycleOwner observers and the isAdded checks
     * keep.
     */
    private var binding: FragmentMineBinding? = null
    internal val mineViewModel: MineViewModel by viewModels()
    /**
     * Scoped to the host activity, so the lottery and share badge flags are shared with whatever
     * else uses this view model in the same activity, not owned by this fragment.
     */
    private val tabBadgeViewModel: MineTabBadgeViewModel by activityViewModels()
    /**
     * Registered as a property initializer so registration happens before the fragment is started,
     * as the Activity Result API requires. The callback ignores the result code and just refreshes
     * focus-day stats whenever the launched screen returns.
     */
    internal val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        mineViewModel.refreshFocusDayStats()
    }

    /**
     * Re-run whenever either the profile or the VIP flag changes, so it reads both current values
     * instead of trusting the one that fired.
     */
    private fun updateMemberStatus() {
        val isVip = mineViewModel.isVipData.value == true
        val expire = mineViewModel.userProfileData.value?.memberExpireAt

        // Three outcomes: VIP with an expiry at or past the permanent threshold shows the
        // permanent text; VIP with an earlier expiry shows that date as yyyy-MM-dd in device
        // locale and time zone; not VIP, or VIP with no expiry, shows the upgrade prompt.
        binding!!.tvMemberStatus.text = if (isVip && expire != null) {
            // 到期时间不早于该值视为永久会员
            if (expire >= 3786883200000L) {
                getString(R.string.member_mine_status_expire_permanent)
            } else {
                val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                getString(R.string.member_mine_status_expire, df.format(Date(expire)))
            }
        } else {
            getString(R.string.member_mine_status_upgrade_cta)
        }
        // The button label depends only on the VIP flag, so a VIP with no expiry date still sees
        // the renew label even though the status line shows the upgrade prompt.
        binding!!.tvBtnUpgradeLabel.text = if (isVip) "续费" else "立即开通"
        // Keeps the badge in step with VIP changes; the badge also needs login, which is why the
        // login observer calls the badge update on its own.
        updateMemberBadgeVisibility()
    }

    /**
     * Badge is visible only when both flags are exactly true; null LiveData values count as false.
     */
    private fun updateMemberBadgeVisibility() {
        val isLoggedIn = mineViewModel.isLoggedInData.value == true
        val isVip = mineViewModel.isVipData.value == true
        binding!!.ivMemberBadge.visibility = if (isLoggedIn && isVip) View.VISIBLE else View.GONE
    }


    /**
     * Inflates the layout manually and looks up each required view before binding, so a layout
     * missing any of these ids fails right away with an exception naming the missing resource.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        val jade = view.findViewById<LinearLayout>(R.id.btn_jade_detail) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(
                    R.id.btn_jade_detail
                )
            )
        )
        val points = view.findViewById<LinearLayout>(R.id.btn_points_detail)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_points_detail)))

        val upgrade = view.findViewById<LinearLayout>(R.id.btn_upgrade) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.btn_upgrade)
            )
        )

        val jadeCard = view.findViewById<MaterialCardView>(R.id.card_jade) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.card_jade)
            )
        )

        val lottery = view.findViewById<MaterialCardView>(R.id.card_lottery)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.card_lottery)))

        val memberCard = view.findViewById<MaterialCardView>(R.id.card_member)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.card_member)))

        // 积分卡片只校验存在，不进入绑定对象
        view.findViewById<MaterialCardView>(R.id.card_points) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.card_points)
            )
        )

        val share = view.findViewById<MaterialCardView>(R.id.card_share) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.card_share)
            )
        )

        val userCard = view.findViewById<MaterialCardView>(R.id.card_user) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.card_user)
            )
        )

        val lotteryDot = view.findViewById<View>(R.id.dot_lottery) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.dot_lottery)
            )
        )

        val shareDot = view.findViewById<View>(R.id.dot_share) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.dot_share)
            )
        )

        val avatar = view.findViewById<ImageView>(R.id.iv_avatar) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.iv_avatar)
            )
        )

        val badge = view.findViewById<ImageView>(R.id.iv_member_badge)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.iv_member_badge)))

        val toolbar = view.findViewById<Toolbar>(R.id.mine_toolbar) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.mine_toolbar)
            )
        )

        val about = view.findViewById<LinearLayout>(R.id.tv_about) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_about)
            )
        )

        val upgradeLabel = view.findViewById<TextView>(R.id.tv_btn_upgrade_label)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_btn_upgrade_label)))
        val cardStats = view.findViewById<TextView>(R.id.tv_card_counts) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_card_counts)
            )
        )

        val clear = view.findViewById<LinearLayout>(R.id.tv_clear) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_clear)
            )
        )

        val deletionPending = view.findViewById<TextView>(R.id.tv_deletion_pending)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_deletion_pending)))
        val feedback = view.findViewById<LinearLayout>(R.id.tv_feedback) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_feedback)
            )
        )

        val focusSummary = view.findViewById<TextView>(R.id.tv_focus_days_summary)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_focus_days_summary))
            )


        val memberStatus = view.findViewById<TextView>(R.id.tv_member_status)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_member_status)))

        val nickname = view.findViewById<TextView>(R.id.tv_nickname) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_nickname)
            )
        )
        val notificationSettingsRow = view.findViewById<LinearLayout>(R.id.tv_notification_settings)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_notification_settings)))
        val restoreRow = view.findViewById<LinearLayout>(R.id.tv_restore_from_cloud)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_restore_from_cloud)))
        val themeSettingsRow = view.findViewById<LinearLayout>(R.id.tv_theme_settings)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_theme_settings)))
        val jadeBalance = view.findViewById<TextView>(R.id.tv_total_jade) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.tv_total_jade)
            )
        )

        val totalPoints = view.findViewById<TextView>(R.id.tv_total_points)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.tv_total_points)))

        // The cast assumes the layout root is a ConstraintLayout; a different root type throws
        // ClassCastException here, before the binding is created.
        val constraintLayout = view as androidx.constraintlayout.widget.ConstraintLayout
        binding = FragmentMineBinding.bind(constraintLayout)
        return constraintLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment, which may live on in the back stack, does not hold
        // the destroyed view tree.
        binding = null
    }

    /**
     * Stats are refreshed for every user; everything else in this method runs only when the login
     * flag is exactly true at resume time.
     */
    override fun onResume() {
        super.onResume()

        mineViewModel.refreshFocusDayStats()        // 刷新专注天数统计
        val isLoggedIn = mineViewModel.isLoggedInData.value
        Objects.toString(isLoggedIn)
        if (isLoggedIn == true) {
            mineViewModel.fetchCloudJadeBalance()
            mineViewModel.fetchUserCardBalance()
            tabBadgeViewModel.refresh()
            mineViewModel.checkDeletionStatus()
            // The coroutine is tied to the fragment lifecycle, and the two sync calls run one
            // after the other before the UI work.
            lifecycleScope.launch {
                SyncManager.triggerSync()
                SyncManager.refreshUserInfoOnly()
                // The fragment may have been detached while the syncs were suspended; without this
                // check, requireContext below would throw.
                if (!isAdded) return@launch


                // Stats are refreshed a second time so they reflect data that the sync may have
                // just pulled down.
                withContext(Dispatchers.Main) {
                    mineViewModel.refreshFocusDayStats()
                    val authState =
                        AuthManager.getInstance(requireContext()).userFlow.value
                    // The reminder uses the auth user snapshot, not the view model, so it reflects
                    // the user info just refreshed by the sync.
                    if (authState != null) {

                        val id = authState.id
                        val memberExpireAt = authState.memberExpireAt
                        val isMemberActive = authState.isMemberActive == true

                        // 非永久会员在到期前三天内提醒，每天最多一次
                        if (isAdded && id != 0L && isMemberActive && memberExpireAt != null && memberExpireAt < 3786883200000L) {
                            // Example: an expiry two days ahead gives about 172,800,000 ms left,
                            // inside the 1..259,200,000 ms window, so the reminder qualifies; an
                            // expiry already past gives a negative value and is skipped.
                            val millisLeft = memberExpireAt - System.currentTimeMillis()
                            val threeDaysMs = 3L * 24 * 60 * 60 * 1000
                            if (millisLeft in 1L..threeDaysMs) {
                                val prefs = requireContext().applicationContext.getSharedPreferences(
                                    "member_expire_reminder",
                                    Context.MODE_PRIVATE
                                )
                                // The day key is the device-local calendar date, so "once per day"
                                // resets at local midnight and follows time zone changes.
                                val today =
                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                                        Date()
                                    )
                                // The key includes the user id, so each account on the device has
                                // its own once-a-day record.
                                val key = "last_shown_$id"
                                val lastShownDate = prefs.getString(key, null)
                                if (lastShownDate != today) {
                                    // The date is stored before the dialog is shown, so a second
                                    // resume on the same day will not show the reminder again,
                                    // even if this dialog was dismissed without a choice.
                                    prefs.edit().putString(key, today).apply()
                                    AlertDialog.Builder(requireContext())
                                        .setTitle(R.string.member_expire_reminder_title)
                                        .setMessage(R.string.member_expire_reminder_message)
                                        .setPositiveButton(R.string.member_expire_reminder_upgrade) { _, _ ->
                                            navigateToMemberUpgrade()
                                        }
                                        .setNegativeButton(
                                            R.string.member_expire_reminder_later,
                                            null
                                        )
                                        .show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be MainActivity or this cast throws. The toolbar is installed as the
        // activity's action bar with the up arrow turned on.
        val mainActivity =
            requireActivity() as MainActivity
        mainActivity.setSupportActionBar(binding!!.mineToolbar)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // A null count is shown as 0 rather than left blank.
        mineViewModel.totalPoints.observe(viewLifecycleOwner) {
            binding!!.tvTotalPoints.text = (it ?: 0).toString()
        }
        mineViewModel.jadeBalanceData.observe(viewLifecycleOwner) {
            binding!!.tvTotalJade.text = (it ?: 0).toString()
        }
        mineViewModel.isLoggedInData.observe(viewLifecycleOwner) {
            updateMemberBadgeVisibility()
        }
        mineViewModel.levelTextData.observe(viewLifecycleOwner) { levelName ->
            val isLoggedIn = mineViewModel.isLoggedInData.value == true
            // Logged in shows the level name, or the fallback title when it is null or blank;
            // logged out shows the login prompt. The text changes only when levelTextData emits,
            // not when the login flag alone changes.
            binding!!.tvNickname.text =
                if (isLoggedIn) levelName?.takeIf { it.isNotBlank() } ?: "自律者" else "点击登录"
        }

        // The emitted value is destructured into total days and active days, in that order, to
        // fill the summary string.
        mineViewModel.focusDayStatsData.observe(viewLifecycleOwner) { (totalDays, activeDays) ->
            binding!!.tvFocusDaysSummary.text =
                getString(R.string.mine_focus_days_summary, totalDays, activeDays)
        }
        // A null status resets the avatar to the default profile icon; otherwise the padding is
        // cleared so the bound image fills the view, and the preset and background ids are
        // resolved together with the status id before binding.
        mineViewModel.focusStatusData.observe(viewLifecycleOwner) { status ->
            if (status == null) {
                binding!!.ivAvatar.setImageResource(R.drawable.ic_profile)
            } else {
                binding!!.ivAvatar.setPadding(0,0,0,0)
                AvatarBinder.bind(binding!!.ivAvatar, AvatarBinder.resolvePresetId(status.avatarPresetId, status.id), AvatarBinder.resolveBgId(status.avatarBgId, status.id), status.avatarUrl)
            }
        }
        // A non-null deletion info shows the pending notice with its deadline; null hides it.
        mineViewModel.deletionInfoData.observe(viewLifecycleOwner) { info ->

            if (info != null) {
                binding!!.tvDeletionPending.visibility = View.VISIBLE
                binding!!.tvDeletionPending.text = "即将注销（${info.formattedDeadline}前可撤销）"
            } else {

                binding!!.tvDeletionPending.visibility = View.GONE
            }
        }
        // The card summary line is visible only when the text is non-null and not blank; the other
        // two cases hide it.
        mineViewModel.cardSummaryText.observe(viewLifecycleOwner) { summary ->
            if (summary != null) {
                if (summary.isNotBlank()) {
                    binding!!.tvCardCounts.visibility = View.VISIBLE
                    binding!!.tvCardCounts.text = summary
                    return@observe
                }
                binding!!.tvCardCounts.visibility = View.GONE
            } else {
                binding!!.tvCardCounts.visibility = View.GONE
            }
        }
        // Both badge dots treat null as no badge.
        tabBadgeViewModel.lotteryBadge.observe(viewLifecycleOwner) { hasBadge ->
            binding!!.dotLottery.visibility = if (hasBadge == true) View.VISIBLE else View.GONE
        }
        tabBadgeViewModel.shareBadge.observe(viewLifecycleOwner) { hasBadge ->
            binding!!.dotShare.visibility = if (hasBadge == true) View.VISIBLE else View.GONE
        }

        // Both sources feed the same update, because the member line depends on the VIP flag and
        // the profile's expiry together.
        mineViewModel.userProfileData.observe(viewLifecycleOwner) { updateMemberStatus() }
        mineViewModel.isVipData.observe(viewLifecycleOwner) { updateMemberStatus() }

        // Each row hands its MineMenuClickListener entry (0..14) the click.
        val b = binding!!
        // The index is the view's position in this list, so inserting, removing or reordering
        // entries changes which action every later view triggers.
        listOf(b.cardUser, b.tvAbout, b.tvRestoreFromCloud, b.tvClear, b.tvFeedback, b.ivAvatar, b.cardMember, b.btnUpgrade,
            b.btnPointsDetail, b.cardJade, b.btnJadeDetail, b.cardLottery, b.cardShare, b.tvNotificationSettings, b.tvThemeSettings)
            .forEachIndexed { i, row -> row.setOnClickListener(MineMenuClickListener(this, i)) }

        mineViewModel.refreshFocusDayStats()
    }

    /**
     * 导航到会员升级页面
     */
    internal fun navigateToMemberUpgrade() {
        // 检查登录状态
        if (mineViewModel.isLoggedInData.value != true) {
            // A logged-out user gets no navigation and no message.
            return
        }

        // If the current destination is already the upgrade page, navigation is skipped, so a
        // repeated tap or a dialog tap does not stack a second copy.
        val navController = findNavController()
        val navGraph = navController.currentDestination
        // 避免重复导航
        if (navGraph?.id == R.id.nav_member_upgrade) {
            return
        }


        // 导航到会员升级页面
        navController.navigate(R.id.nav_member_upgrade,null,navOptions { })

    }

    /**
     * Unlike the upgrade navigation, this one does not check login and catches navigation errors
     * instead of letting them crash.
     */
    internal fun navigateToProfileDetail() {
        val navController = findNavController()
        val navGraph = navController.currentDestination
        // 避免重复导航
        if (navGraph?.id == R.id.nav_profile_detail) {
            return
        }

        // A failed navigate is logged and shown as a short toast; the user stays on this page.
        try {
            navController.navigate(R.id.nav_profile_detail,null,navOptions { })
        } catch (e: Exception) {
            Log.e("MineFragment", "导航到个人资料页失败", e)
            Toast.makeText(requireContext(),"无法打开，请重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A suspend function that must start while the fragment is attached, because the first toast
     * calls requireContext without an isAdded check.
     */
    internal suspend fun restoreFromCloud() {
        Toast.makeText(requireContext(),"正在从云端恢复...", Toast.LENGTH_SHORT).show()
        // The stored last-sync time is cleared before syncing, which is the step that makes this
        // differ from the plain triggerSync run in onResume.
        SyncManager.clearLastSyncAt()
        val r = SyncManager.triggerSyncWithResult()
        val h = r.habits
        val f = r.focusRecords
        val t = r.tasks
        // Failure wins over counts. A successful sync with zero habits, focus records and tasks
        // gives the no-data message. Otherwise the counts are listed, e.g. 3, 0 and 2 give "已恢复：3
        // 条习惯、0 条专注、2 条任务".
        val msg = when {
            !r.success -> "同步失败，请检查网络"
            h + f + t == 0 -> "云端暂无数据可恢复（若数据在注册前产生且未同步过，则无法恢复）"
            else -> buildString {
                append("已恢复：")
                append(h).append(" 条习惯、")
                append(f).append(" 条专注、")
                append(t).append(" 条任务")
            }
        }
        // Checked again because the fragment may have detached while the sync was suspended.
        if (isAdded) Toast.makeText(requireContext(),msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Clearing is handed to the view model; the toast appears only if the fragment is still
     * attached.
     */
    internal fun clearLocalData() {
        mineViewModel.clearAllData()
        if (isAdded) Toast.makeText(requireContext(), "已清空本机数据", Toast.LENGTH_SHORT).show()
    }
}
