/*
 * Lists the user's focus presets and lets them open one in LockActivity, add, edit or delete one,
 * or pin one to the home screen. onViewCreated builds the repository and wires the adapter and
 * buttons. It then observes the presets, which fill the adapter and switch between the list and
 * the empty view. Saves and deletes run in lifecycleScope coroutines and then call
 * setShowOnHomePreset or ensureShowOnHomePinned to reassign the pin. After these calls the list is
 * not touched directly; it waits for the observed presets to change. Deletes also queue a
 * pending-deletion record and trigger a sync.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import membership.StatusChecker
import com.landevia.todo.databinding.FragmentFocusPresetListBinding
import app.ui.FocusPresetEditFragment
import app.ui.PresetAdapter
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.PendingDeletionEntity
import com.landevia.todo.repository.FocusPresetRepository
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.SyncClientIdUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FocusPresetListFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so every method that touches it must run after the view is
     * created.
     */
    private lateinit var repository: FocusPresetRepository
    private var _binding: FragmentFocusPresetListBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: PresetAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFocusPresetListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not kept alive while the
        // fragment stays on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // The repository is built here rather than injected, and the activity's application
            // must be LandeViaApplication or the cast throws.
            val application = requireActivity().application as LandeViaApplication
            repository = FocusPresetRepository(application.database.focusPresetDao(), requireContext())

            binding.fourthView.setNavigationOnClickListener {
                // 返回上一页
                findNavController().popBackStack()
            }

            // The adapter must exist before observeData runs, because the observer calls
            // adapter.submitList.
            setupRecyclerView()

            binding.firstView.setOnClickListener {
                showAddDialog()
            }

            // 观察数据变化
            observeData()
            
            // 确保 showOnHome 预设始终在列表首位
            view.post { reorderShowOnHomeToFirst() }
        } catch (e: Exception) {
            // Logs under a fixed tag and then rethrows, so the failure still crashes the fragment
            // but leaves a searchable trace.
            android.util.Log.e("FocusPreset", "[FPRESET_ERROR] onViewCreated 发生错误: ${e.message}", e)
            throw e
        }
    }

    private fun observeData() {
        val presetsFlow = repository.getPresets()
        // The observer is bound to viewLifecycleOwner, so it stops before onDestroyView clears the
        // binding it writes to.
        presetsFlow.observe(viewLifecycleOwner) { presets ->
            adapter.submitList(presets)

            if (presets.isEmpty()) {
                // thirdView holds the list and secondView is shown instead when there are no
                // presets.
                binding.thirdView.visibility = View.GONE
                binding.secondView.visibility = View.VISIBLE
            } else {
                binding.thirdView.visibility = View.VISIBLE
                binding.secondView.visibility = View.GONE

                // 如果没有pinned预设，自动补pin
                if (presets.none { it.showOnHome }) {
                    // The repair runs whenever a non-empty list with no pinned preset arrives. Any
                    // change it makes shows up as a new emission of this same observer.
                    lifecycleScope.launch {
                        repository.ensureShowOnHomePinned()
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = PresetAdapter(
            onPresetClick = { preset ->
                val intent = Intent(requireContext(), LockActivity::class.java).apply {
                    // The whole entity is passed as an extra, so FocusPresetEntity must be
                    // Parcelable or Serializable for putExtra to accept it.
                    putExtra("extra_focus_preset", preset)
                }
                startActivity(intent)
            },
            onPresetLongClick = { preset, anchorView ->
                val popup = PopupMenu(requireContext(), anchorView)
                popup.menuInflater.inflate(R.menu.menu_focus_preset, popup.menu)
                popup.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        // Both branches return true to mark the click as handled. Any other item
                        // returns false.
                        R.id.action_edit -> {
                            showEditDialog(preset)
                            true
                        }
                        R.id.action_delete -> {
                            // Asks before deleting; its positive button deletes through showDeleteConfirmDialog.
                            FocusPresetMenuListener(this, preset).onMenuItemClick(menuItem)
                        }
                        else -> false
                    }
                }
                popup.show()
                true
            },
            onEnableHomeClick = { preset, isEnabled ->
                lifecycleScope.launch {
                    if (isEnabled) {
                        // 选中这个预设
                        repository.setShowOnHomePreset(preset.id)
                    } else {
                        // 取消选中：清除所有pin，然后自动补pin
                        repository.setShowOnHomePreset(0)
                        // Clearing first and then asking for a pin lets the repository choose the
                        // pinned preset, instead of leaving none pinned.
                        repository.ensureShowOnHomePinned()
                    }
                }
            }
        )
        binding.thirdView.layoutManager = LinearLayoutManager(requireContext())
        binding.thirdView.adapter = adapter
    }

    fun showAddDialog() {
        lifecycleScope.launch {
            val application = requireActivity().application as LandeViaApplication
            val database = application.database
            // Counts the rows straight from the DAO on the IO dispatcher, so the count includes
            // every stored preset whether or not the adapter has shown it yet.
            val presetCount = withContext(Dispatchers.IO) { database.focusPresetDao().getAllPresets().size }

            // The limit applies only to non-members. For example, a free user with 5 presets goes
            // to the upgrade screen, while one with 4 presets may add another.
            if (!StatusChecker.isPremiumMember(requireContext()) && presetCount >= 5) {
                val message = getString(R.string.freemium_focus_preset_limit_message, 5)
                showAndNavigate(
                    message = message,
                    actionId = R.id.action_nav_focus_preset_to_member_upgrade
                )
                return@launch
            }

            showAddDialogInner()
        }
    }

    private fun showAddDialogInner() {
        lifecycleScope.launch {
            // 预设为空时，默认勾选"固定到首页"
            val existingCount = withContext(Dispatchers.IO) { repository.getPresetCount() }
            // Only the very first preset starts with the home-pin box checked. With 0 existing
            // presets the flag is true, and with 1 or more it is false.
            val defaultPinToHome = existingCount == 0

            val dialogFragment = FocusPresetEditFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("arg_default_pin_to_home", defaultPinToHome)
                }
            }
            dialogFragment.onSaveCallback = { preset ->
                lifecycleScope.launch {
                    try {
                        // The new row's id is needed only when pinning it, and it is narrowed to
                        // Int to match setShowOnHomePreset.
                        val insertedId = repository.insert(preset)
                        // 如果用户勾选了首页显示，则设置这个预设
                        if (preset.showOnHome) {
                            repository.setShowOnHomePreset(insertedId.toInt())
                        } else {
                            // A new unpinned preset still triggers the check, so an empty pin slot
                            // gets filled after the insert.
                            repository.ensureShowOnHomePinned()
                        }
                        Toast.makeText(requireContext(), "添加成功", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(requireContext(), "添加失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            dialogFragment.show(parentFragmentManager, "FocusPresetEditDialog")
        }
    }

    /**
     * 进入页面时自动调整，确保showOnHome的预设始终在列表首位。
     */
    private fun reorderShowOnHomeToFirst() {
        val currentList = adapter.currentList
        if (currentList.isEmpty()) return

        // Returns without changes when no preset is pinned.
        val homePreset = currentList.find { it.showOnHome } ?: return
        val firstItem = currentList.firstOrNull() ?: return

        // 已经在第一位则跳过
        if (firstItem.id == homePreset.id) return

        // Keeps the order of the other presets. For example, [A, B(home), C] becomes [B, A, C].
        val reordered = listOf(homePreset) + currentList.filter { it.id != homePreset.id }
        // The adapter shows the new order at once, before the repository has saved it.
        adapter.submitList(reordered)

        // 持久化到Repository
        lifecycleScope.launch {
            try {
                // Failures are swallowed, so the list can show the new order even when it was not
                // saved.
                repository.reorderPresets(reordered)
            } catch (_: Exception) {}
        }
    }

    private fun showAndNavigate(message: String, actionId: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        // The message goes both to the toast and, under the key "message", to the destination
        // screen.
        findNavController().navigate(actionId, Bundle().apply { putString("message", message) })
    }

    /**
     * Calls showDeleteConfirmDialog on the fragment it is given, not on this one.
     */
    fun invokeDeletePreset(f: FocusPresetListFragment, preset: FocusPresetEntity) = f.showDeleteConfirmDialog(preset)

    /**
     * Despite its name, this shows no dialog. It records the pending deletion, deletes the preset,
     * repairs the pin and triggers a sync, in that order.
     */
    fun showDeleteConfirmDialog(preset: FocusPresetEntity) {
        lifecycleScope.launch {
            try {
                val application = requireActivity().application as LandeViaApplication
                val database = application.database

                // 创建待删除记录
                val clientId = preset.syncClientId
                    ?: SyncClientIdUtil.buildSyncClientId(
                        requireContext(),
                        preset.id.toLong(),
                        preset.createdAt
                    )
                val pendingDeletion = PendingDeletionEntity(
                    clientId = clientId,
                    entityType = "focus_preset",
                    serverId = preset.serverId?.toLongOrNull()
                )
                // The pending deletion is written before the row is removed, so the sync step can
                // find it once the preset is gone.
                database.pendingDeletionDao().insertPendingDeletion(pendingDeletion)

                // 删除预设
                repository.delete(preset)

                // 删除后确保仍有 showOnHome 预设
                repository.ensureShowOnHomePinned()

                // 触发同步
                SyncManager.triggerSyncAfterDelete()

                Toast.makeText(requireContext(), "删除成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showEditDialog(preset: FocusPresetEntity) {
        // newInstance fills the dialog from the existing preset, unlike the add path, which builds
        // a blank dialog.
        val dialogFragment = FocusPresetEditFragment.newInstance(preset)
        dialogFragment.onSaveCallback = { updatedPreset ->
            lifecycleScope.launch {
                try {
                    repository.update(updatedPreset)
                    // The unpin path runs only when the preset was pinned before and is now
                    // unchecked. If it was never pinned and stays unchecked, the pin is left
                    // alone.
                    if (updatedPreset.showOnHome) {
                        // Uses the id of the edited copy, which is the same row being updated.
                        repository.setShowOnHomePreset(updatedPreset.id)
                    } else if (preset.showOnHome) {
                        // 取消选中：清除所有pin，然后自动补pin
                        repository.setShowOnHomePreset(0)
                        repository.ensureShowOnHomePinned()
                    }
                    Toast.makeText(requireContext(), "修改成功", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "修改失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        dialogFragment.show(parentFragmentManager, "FocusPresetEditDialog")
    }

}
