/*
 * A hub screen that, on opening, probes whether a logged-in user already belongs to a study room
 * and jumps straight to it, unless the caller passed "skipMeProbe". Logged-out users get a toast,
 * the login activity and a pop of this screen. The create button fetches eligibility behind a
 * loading dialog, then either navigates to the create screen or explains the shortfall in a
 * dialog. Both coroutine flows disable the two buttons while running and re-enable them
 * afterwards, guarded against the fragment or its view having gone away.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.util.withLoadingDialog
import com.landevia.todo.databinding.FragmentStudyRoomHubBinding
import app.todo.dao.PermissionUtils
import kotlinx.coroutines.launch
import navigation.navigateToStudyRoom

/**
 * 自习室中转页：入口「创建 / 加入」；已登录且已在某个自习室中时直接跳转到该自习室。
 */
class StudyRoomHubFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentStudyRoomHubBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy, so requireContext runs on first use, when the fragment is attached, not at
     * construction.
     */
    private val repository: StudyRoomRepository by lazy {
        StudyRoomRepository.getInstance(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStudyRoomHubBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        binding.btnCreate.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                setButtonsEnabled(false)
                // runCatching turns a failed eligibility request into a Result, so the finally
                // below still re-enables the buttons and the error is shown as a toast.
                val result = runCatching {
                    withLoadingDialog {
                        repository.getCreateEligibility()
                    }
                }
                try {
                    result.onSuccess { eligibility ->
                        if (isAdded) {
                            if (eligibility.eligible) {
                                // Tells the create screen that eligibility was already confirmed
                                // here.
                                val bundle = Bundle().apply { putBoolean("eligibilityVerified", true) }
                                findNavController().navigate(
                                    R.id.nav_study_room_create,
                                    bundle,
                                    navOptions {
                                        anim {
                                            enter = R.anim.slide_in_right
                                            exit = R.anim.slide_out_left
                                            popEnter = R.anim.slide_in_left
                                            popExit = R.anim.slide_out_right
                                        }
                                        // Clears entries above the hub but keeps the hub, so back
                                        // from the create screen returns here.
                                        popUpTo(R.id.nav_study_room_hub) { inclusive = false }
                                    },
                                )
                            } else {
                                // Not eligible: the hint string is formatted with the user's
                                // totalFocusMinutes.
                                AlertDialog.Builder(requireContext())
                                    .setTitle(R.string.study_room_create_not_eligible_dialog_title)
                                    .setMessage(
                                        getString(
                                            R.string.study_room_create_eligibility_hint,
                                            eligibility.totalFocusMinutes,
                                        ),
                                    )
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show()
                            }
                        }
                    }
                    result.onFailure { e: Throwable ->
                        if (isAdded) {
                            Toast.makeText(
                                requireContext(),
                                PermissionUtils.getErrorMessage(requireContext(), e),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                } finally {
                    if (isAdded) {
                        setButtonsEnabled(true)
                    }
                }
            }
        }
        binding.btnJoin.setOnClickListener {
            // Join needs no pre-check and navigates immediately.
            findNavController().navigate(R.id.nav_study_room_join)
        }

        // 调用方可通过参数跳过「当前所在自习室」的自动探测
        if (arguments?.getBoolean("skipMeProbe", false) == true) {
            return
        }
        // Runs in the fragment's lifecycleScope rather than the view's, so it can outlive the
        // view; that is why the finally also checks _binding.
        lifecycleScope.launch {
            setButtonsEnabled(false)
            try {
                val isLoggedIn = AuthManager.getInstance(requireContext()).isLoggedIn()
                if (isLoggedIn) {
                    val dto = withLoadingDialog {
                        // Any error from getMeOrNull is swallowed into null, so a failed probe
                        // behaves like "not in a room" and the user stays on the hub.
                        runCatching { repository.getMeOrNull() }.getOrNull()
                    }
                    if (dto != null && isAdded) {
                        // dto.roomId selects the room to open.
                        findNavController().navigateToStudyRoom(dto.roomId)
                    }
                } else {
                    // Logged out: the login activity is started and the hub is popped, so the hub
                    // is not on the back stack when login finishes.
                    Toast.makeText(requireContext(), R.string.study_room_login_required, Toast.LENGTH_SHORT).show()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                    val nc = findNavController()
                    nc.popBackStack()
                }
            } finally {
                if (isAdded && _binding != null) {
                    setButtonsEnabled(true)
                }
            }
        }
    }

    /**
     * Nulls the binding so the destroyed view hierarchy is not held past the view's lifetime.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Both buttons toggle together so neither can start a second request or navigation while one
     * is in flight.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        binding.btnCreate.isEnabled = enabled
        binding.btnJoin.isEnabled = enabled
    }
}
