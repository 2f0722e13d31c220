/*
 * Shows the restriction settings menu and keeps it in step with stored data. onViewCreated binds
 * the embedded menu and gives each control a ModeSelectionClickListener. onResume repaints the
 * menu whenever the fragment returns. The current mode lives in the "focus_mode_prefs"
 * SharedPreferences: setMode writes it and updateModeIndicators reads it. The summaries come from
 * a shared activity ViewModel and the Room database.
 */
package com.landevia.todo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.FragmentModeSelectionBinding
import com.landevia.todo.databinding.RestrictionSettingsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModeSelectionFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, because the view lives shorter than the
     * fragment.
     */
    private var binding: FragmentModeSelectionBinding? = null
    /**
     * Bound in onViewCreated; updateModeIndicators and refreshSummaryCounts both dereference it.
     */
    private lateinit var menuBinding: RestrictionSettingsBinding

    companion object {
        private const val DEFAULT_MODE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentModeSelectionBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        updateModeIndicators()
        refreshSummaryCounts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must come first, because the indicator update and the summary refresh below both
        // use menuBinding.
        menuBinding = RestrictionSettingsBinding.bind(binding!!.modeMenuContent.root)

        // Each control gets its own listener, holding this fragment and a distinct integer code
        // from 0 to 6.
        binding!!.btnBack.setOnClickListener(ModeSelectionClickListener(this, 0))

        // Initialize mode indicators
        updateModeIndicators()

        // Setup mode selection click listeners
        menuBinding.optionNormalLayout.setOnClickListener(ModeSelectionClickListener(this, 1))
        menuBinding.optionEntertainmentLayout.setOnClickListener(ModeSelectionClickListener(this, 2))
        menuBinding.optionStudyLayout.setOnClickListener(ModeSelectionClickListener(this, 3))

        menuBinding.whitelistManagerLayout.setOnClickListener(ModeSelectionClickListener(this, 4))

        // 娱乐时长配额：点击进入配额管理
        menuBinding.quotaManagerLayout.setOnClickListener(ModeSelectionClickListener(this, 5))

        // 所需授权：点击打开权限说明
        menuBinding.requiredPermissionsLayout.setOnClickListener(ModeSelectionClickListener(this, 6))

        refreshSummaryCounts()
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the indicator refresh that follows already sees the new mode.
     */
    internal fun setMode(mode: Int) {
        requireContext().getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE)
            .edit().putInt("current_mode", mode).apply()
        updateModeIndicators()
    }

    /**
     * Falls back to DEFAULT_MODE when nothing is stored. The three checks use distinct values, so
     * at most one indicator is selected, and any other stored value leaves all three unselected.
     */
    private fun updateModeIndicators() {
        val prefs = requireContext().getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE)
        val currentMode = prefs.getInt("current_mode", DEFAULT_MODE)
        menuBinding.radioNormal.isSelected = currentMode == DEFAULT_MODE
        menuBinding.radioEntertainment.isSelected = currentMode == 2
        menuBinding.radioStudy.isSelected = currentMode == 1
    }

    private fun refreshSummaryCounts() {
        // 配额分钟数：从共享 ViewModel 读取
        val viewModel = ViewModelProvider(requireActivity()).get(com.landevia.todo.viewmodel.AppRestrictionViewModel::class.java)
        val blackLimit = viewModel.restrictionPrefs.getInt("blacklist_shared_limit", 30)
        menuBinding.quotaMinutes.text = getString(R.string.entertainment_quota_menu_minutes_display, blackLimit)

        // 白名单数量：从 Room 获取 listType=0 的记录数
        viewLifecycleOwner.lifecycleScope.launch {
            // The query runs on the IO dispatcher; only the count comes back to the main thread.
            val whitelistCount = withContext(Dispatchers.IO) {
                val dao = AppDatabase.getInstance(requireContext()).appRestrictionDao()
                dao.getByListType(0).size
            }
            // 视图可能在协程执行期间已销毁，判空避免崩溃
            if (binding == null) return@launch
            // Members see the count through a string resource; everyone else sees it against a
            // fixed 5, so 3 entries show as "3/5".
            val isMember = membership.StatusChecker.isPremiumMember(requireContext())
            menuBinding.whitelistCount.text = if (isMember) {
                getString(R.string.member_whitelist_count_sub, whitelistCount)
            } else {
                "$whitelistCount/5"
            }
        }
    }
}
