/*
 * Shows a form that creates a new study room or edits an existing one; edit mode is chosen when
 * the arguments carry a positive "roomId". In edit mode, onViewCreated loads the room through the
 * repository's leaderboard call and fills every field from it. In create mode it only turns the
 * public switch on. The toolbar menu listener and the three switch listeners each receive the
 * fragment itself. submit checks create eligibility when needed, sends a create or update request
 * built from the form, and hands the resulting id to handleSaveResult, which opens the room.
 * binding is valid only between onCreateView and onDestroyView, and job holds the running save so
 * it can be cancelled with the view.
 */
package com.landevia.todo

import membership.StatusChecker
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.api.StudyRoomCreateRequestDto
import com.landevia.todo.api.StudyRoomUpdateRequestDto
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.util.withLoadingDialog
import app.todo.dao.PermissionUtils
import com.landevia.todo.databinding.FragmentStudyRoomCreateBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.navigateToStudyRoom
import app.ui.StudyRoomCreateToggleListener

/**
 * 自习室创建和编辑 fragment
 * 创建模式 (无 roomId)：创建自习室
 * 编辑模式 (有 roomId)：加载现有房间并更新设置
 */
class StudyRoomCreateFragment : Fragment() {

    private var _binding: FragmentStudyRoomCreateBinding? = null
    /**
     * Throws a NullPointerException when used before onCreateView or after onDestroyView, so the
     * coroutine code checks _binding or isAdded before touching views.
     */
    val binding get() = _binding!!

    /**
     * Lazy, so requireContext is first called on first use, after the fragment is attached, and
     * then a single repository instance is kept.
     */
    private val repo by lazy { StudyRoomRepository.getInstance(requireContext()) }

    /** 加载房间配置时记录的是否需要密码 */
    var passwordRequired = false

    /** 当前的保存任务 */
    var job: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStudyRoomCreateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The save is launched on the fragment's lifecycleScope, not the view's, so it would
        // outlive the view unless it is cancelled here, before the binding is cleared.
        job?.cancel()
        job = null
        super.onDestroyView()
        _binding = null
    }

    // ── 初始化 ──────────────────────────────────────────────────────────────

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or zero "roomId" argument gives null, which selects create mode.
        val isEdit = roomId != null

        // 工具栏
        binding.toolbar.setTitle(if (isEdit) R.string.study_room_edit else R.string.study_room_create_title)
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        // The menu listener is told whether the fragment is in edit mode, so one listener type
        // serves both modes.
        binding.toolbar.setOnMenuItemClickListener(StudyRoomCreateSaveListener(this, isEdit))

        // 密码以明文显示，且不给输入建议
        binding.etPassword.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // With no transformation method the password is not masked, and the characters stay
        // visible as typed.
        binding.etPassword.transformationMethod = null

        // 开关
        binding.switchPassword.setOnCheckedChangeListener(StudyRoomCreateToggleListener(this, 0))
        // All three switches share one listener type and differ only by index: 0 for the password
        // switch, 1 for the daily switch and 2 for the custom-limit switch.
        binding.switchDaily.setOnCheckedChangeListener(StudyRoomCreateToggleListener(this, 1))
        binding.switchCustomLimit.setOnCheckedChangeListener(StudyRoomCreateToggleListener(this, 2))

        // 会员可设置更高的成员上限
        val maxLimit = if (StatusChecker.isMember(requireContext())) 1000 else 300
        binding.tvCustomLimitHint.text =
            if (maxLimit >= 1000) getString(R.string.study_room_custom_limit_hint_member)
            else getString(R.string.study_room_custom_limit_hint)
        binding.layoutMaxMembers.hint =
            getString(R.string.study_room_max_members_hint_fmt, maxLimit)

        if (isEdit) {
            // 异步加载现有的房间配置
            val editRoomId = roomId!!
            // Runs in the view's lifecycle scope, so it is cancelled with the view; the callbacks
            // still check isAdded and _binding because the result may arrive after detaching.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // 编辑模式：通过排行榜接口获取房间设置
                    val result = runCatching { withLoadingDialog { repo.leaderboard(editRoomId, 1, 50).room } }
                    result.onSuccess { room ->
                        if (!isAdded || _binding == null) return@onSuccess
                        binding.etName.setText(room.name)
                        binding.etIntro.setText(room.intro ?: "")
                        binding.switchPublic.isChecked = room.isPublic

                        // 密码：能拿到原文时填入，拿不到时提示
                        passwordRequired = room.passwordRequired
                        binding.switchPassword.isChecked = room.passwordRequired
                        binding.layoutPassword.visibility =
                            if (room.passwordRequired) View.VISIBLE else View.GONE
                        if (room.passwordRequired) {
                            val joinPw = room.joinPassword
                            // When the server returns no original password, the field stays empty
                            // and helper text is shown in its place.
                            if (!joinPw.isNullOrBlank()) {
                                binding.etPassword.setText(joinPw)
                            } else {
                                binding.layoutPassword.helperText =
                                    getString(R.string.study_room_password_legacy_hint)
                            }
                        }

                        // 每日最少时长
                        binding.switchDaily.isChecked = room.dailyMinMinutes != null
                        binding.layoutDailyMinutes.visibility =
                            if (room.dailyMinMinutes != null) View.VISIBLE else View.GONE
                        binding.etDailyMinutes.setText(room.dailyMinMinutes?.toString() ?: "")
                        // 非默认（50）值视为自定义上限
                        val hasCustom = room.maxMembers != 50
                        binding.switchCustomLimit.isChecked = hasCustom
                        binding.layoutMaxMembers.visibility =
                            if (hasCustom) View.VISIBLE else View.GONE
                        if (hasCustom) {
                            binding.etMaxMembers.setText(room.maxMembers.toString())
                        } else {
                            // 默认上限
                            binding.etMaxMembers.setText("50")
                        }

                        // 自习模式
                        binding.cbModeOpen.isChecked = room.modeOpen
                        binding.cbModeSelf.isChecked = room.modeSelfControl
                        binding.cbModeImmersive.isChecked = room.modeImmersive
                        binding.switchFixed.isChecked = room.includeFixedSchedule
                    }
                    result.onFailure { e ->
                        if (!isAdded || _binding == null) return@onFailure
                        Toast.makeText(
                            requireContext(),
                            PermissionUtils.getErrorMessage(requireContext(), e),
                            Toast.LENGTH_SHORT
                        ).show()
                        // A room that cannot be loaded closes the screen, so an empty form is
                        // never saved over it.
                        findNavController().navigateUp()
                    }
                } finally {
                    // 加载结束后恢复滚动区域可用
                    if (isAdded && _binding != null) binding.scrollContent.isEnabled = true
                }
            }
        } else {
            // New rooms start as public.
            binding.switchPublic.isChecked = true
        }
    }

    /**
     * 从参数中获取房间id（为0则返回null）
     */
    val roomId: Long? get() = arguments?.getLong("roomId", 0L)?.takeIf { it > 0 }

    /**
     * 显示保存校验失败的提示
     */
    fun showValidationError(msg: String) {
        // Shows only an OK button that dismisses the dialog without further action.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.study_room_save_validation_title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * 向服务器提交请求，创建或修改自习室。
     */
    fun submit(
        isEdit: Boolean,
        name: String,
        intro: String,
        maxMembers: Int,
        dailyMinQ: Int?
    ) {
        // The new job replaces the stored reference without cancelling any earlier job.
        job = lifecycleScope.launch {
            @Suppress("TooGenericExceptionCaught")
            try {
                // 创建新房间前检查资格（参数已标记通过时跳过）
                if (!isEdit && arguments?.getBoolean("eligibilityVerified", false) != true) {
                    val elCheck = runCatching { withLoadingDialog { repo.getCreateEligibility() } }
                    // A failed check shows the error and ends the save without sending anything.
                    elCheck.exceptionOrNull()?.let { e ->
                        if (isAdded) {
                            showValidationError(PermissionUtils.getErrorMessage(requireContext(), e))
                        }
                        return@launch
                    }
                    // Cannot throw here, because the failure case has already returned.
                    val el = elCheck.getOrThrow()
                    // An ineligible user sees the total focus minutes in the hint dialog, and no
                    // room is created.
                    if (!el.eligible) {
                        if (isAdded) {
                            AlertDialog.Builder(requireContext())
                                .setTitle(R.string.study_room_create_not_eligible_dialog_title)
                                .setMessage(getString(R.string.study_room_create_eligibility_hint, el.totalFocusMinutes))
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                        }
                        return@launch
                    }
                }

                // The block's value is the id of the saved room, which handleSaveResult then uses.
                val savedRoomId = withLoadingDialog {
                    withContext(Dispatchers.IO) {
                        if (isEdit) {
                            val editId = roomId!!
                            // Update always sends maxMembers, even when the custom-limit switch is
                            // off. It sends the password only while the password switch is on, and
                            // the clear flags are the inverse of the password and daily switches.
                            repo.update(editId, StudyRoomUpdateRequestDto(
                                name = name,
                                intro = intro,
                                isPublic = binding.switchPublic.isChecked,
                                // 密码开关关闭时不发送密码，并请求清除密码
                                password = binding.etPassword.text?.toString().takeIf { binding.switchPassword.isChecked },
                                clearPassword = !binding.switchPassword.isChecked,
                                maxMembers = maxMembers,
                                dailyMinMinutes = dailyMinQ,
                                // 每日开关关闭时请求清除每日最少时长
                                clearDailyMinMinutes = !binding.switchDaily.isChecked,
                                modeOpen = binding.cbModeOpen.isChecked,
                                modeSelfControl = binding.cbModeSelf.isChecked,
                                modeImmersive = binding.cbModeImmersive.isChecked,
                                includeFixedSchedule = binding.switchFixed.isChecked
                            ))
                            // The update's return value is not used, so the edited room's own id
                            // is reported as saved.
                            editId
                        } else {
                            val dto = repo.create(StudyRoomCreateRequestDto(
                                name = name,
                                intro = intro,
                                isPublic = binding.switchPublic.isChecked,
                                password = binding.etPassword.text?.toString()
                                    .takeIf { binding.switchPassword.isChecked },
                                // 未开启自定义上限时不传成员上限
                                maxMembers = if (binding.switchCustomLimit.isChecked) maxMembers else null,
                                dailyMinMinutes = dailyMinQ,
                                modeOpen = binding.cbModeOpen.isChecked,
                                modeSelfControl = binding.cbModeSelf.isChecked,
                                modeImmersive = binding.cbModeImmersive.isChecked,
                                includeFixedSchedule = binding.switchFixed.isChecked
                            ))
                            // Prefers dto.roomId when it is positive; for example, roomId 0 with
                            // room.id 17 gives 17.
                            dto.roomId.takeIf { it > 0 } ?: dto.room.id
                        }
                    }
                }
                // The fragment may have been detached while the request was suspended, and then
                // the result is dropped.
                if (!isAdded) return@launch
                handleSaveResult(this@StudyRoomCreateFragment, savedRoomId)
            } catch (e: Exception) {
                // Any error from the request lands here, is logged, and is shown as a long toast
                // if the fragment is still added.
                Log.e("StudyRoomCreate", "save: failed", e)
                if (!isAdded) return@launch
                Toast.makeText(
                    requireContext(),
                    PermissionUtils.getErrorMessage(requireContext(), e),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    companion object {
        /**
         * 处理保存结果：成功时进入房间，失败时提示。
         * @param savedRoomId 服务器返回的房间 ID（<= 0 表示保存失败）
         */
        fun handleSaveResult(fragment: StudyRoomCreateFragment, savedRoomId: Long) {
            // For example, an id of 0 or -1 shows the generic save-failed toast and does not
            // navigate.
            if (savedRoomId <= 0) {
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.study_room_save_failed,
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            try {
                // A navigation error is caught and shown as a toast rather than thrown.
                fragment.findNavController().navigateToStudyRoom(savedRoomId)
            } catch (e: Exception) {
                Toast.makeText(
                    fragment.requireContext(),
                    PermissionUtils.getErrorMessage(fragment.requireContext(), e),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
