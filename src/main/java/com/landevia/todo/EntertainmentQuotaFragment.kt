/*
 * Lets the user set a shared minute limit and manage a list of countdown reminders. The limit is
 * read from the view model's restriction preferences and clamped to 0..480, then shown by
 * updateLimitText. It is written back through saveBlacklistSharedLimit only by the preset buttons
 * and the save button; the edit dialog changes just the in-memory value. Reminders live in the
 * repository: presets are seeded first, then loadReminders rebuilds two LinearLayouts from it, and
 * add, toggle and delete each run repository calls in lifecycleScope coroutines.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landevia.todo.databinding.FragmentEntertainmentQuotaBinding
import com.landevia.todo.model.BlacklistReminderEntity
import com.landevia.todo.repository.BlacklistReminderRepository
import com.landevia.todo.viewmodel.AppRestrictionViewModel
import kotlinx.coroutines.launch

class EntertainmentQuotaFragment : Fragment() {

    private var _binding: FragmentEntertainmentQuotaBinding? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws because it is lateinit.
     */
    internal lateinit var viewModel: com.landevia.todo.viewmodel.AppRestrictionViewModel
    private lateinit var reminderRepository: com.landevia.todo.repository.BlacklistReminderRepository
    /**
     * In-memory copy of the rows from the last loadReminders; toggleReminderEnabled patches one
     * entry here without redrawing.
     */
    private val reminders = mutableListOf<BlacklistReminderEntity>()
    /**
     * Minutes; stays at 30 until onViewCreated replaces it with the stored value, and is not
     * persisted until a preset or the save button writes it.
     */
    internal var sharedLimit = 30

    /**
     * Enabled from construction; going back navigates up without saving, so a limit changed only
     * in the edit dialog is dropped.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            findNavController().navigateUp()
        }
    }
    
    // Only valid between onCreateView and onDestroyView
    private val binding: FragmentEntertainmentQuotaBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentEntertainmentQuotaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views; any binding access after this throws until the
        // next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model is not shared with the activity or sibling
        // fragments.
        viewModel = ViewModelProvider(this).get(com.landevia.todo.viewmodel.AppRestrictionViewModel::class.java)
        // A new repository is built on each view creation.
        reminderRepository = BlacklistReminderRepository(requireContext())

        // 处理物理返回按钮
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
        
        // 返回按钮点击
        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        
        // 加载当前额度设置并显示
        sharedLimit = viewModel.restrictionPrefs
            .getInt("blacklist_shared_limit", 30)
            .coerceIn(0, 60 * 8)
        // The value just read is clamped before display, e.g. a stored 600 shows as 480 and -5 as
        // 0; the clamped value is not written back here.
        updateLimitText()
        
        // 编辑额度点击
        binding.llLimitInput.setOnClickListener {
            showEditLimitDialog()
        }
        
        // 预设按钮
        binding.btnPreset30.setOnClickListener {
            // The preset constants lie inside 0..480, so coerceIn leaves them unchanged; unlike
            // the dialog, presets save immediately.
            sharedLimit = (30).coerceIn(0, 60 * 8)
            updateLimitText()
            viewModel.saveBlacklistSharedLimit(sharedLimit)
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.quota_saved_30),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        
        binding.btnPreset60.setOnClickListener {
            sharedLimit = (60).coerceIn(0, 60 * 8)
            updateLimitText()
            viewModel.saveBlacklistSharedLimit(sharedLimit)
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.quota_saved_60),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        
        binding.btnPreset120.setOnClickListener {
            sharedLimit = (120).coerceIn(0, 60 * 8)
            updateLimitText()
            viewModel.saveBlacklistSharedLimit(sharedLimit)
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.quota_saved_120),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        
        // 添加自定义倒计时
        binding.btnAddCustomReminder.setOnClickListener {
            showAddCustomReminderDialog()
        }
        
        // 保存按钮
        binding.btnSaveSharedLimit.setOnClickListener {
            // Saves whatever sharedLimit holds now, including a value entered through the edit
            // dialog, then leaves the screen.
            viewModel.saveBlacklistSharedLimit(sharedLimit)
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.quota_saved_success),
                android.widget.Toast.LENGTH_SHORT
            ).show()
            findNavController().navigateUp()
        }
        
        // 初始化预设倒计时
        lifecycleScope.launch {
            // Runs before loadReminders in the same coroutine, so the first list drawn includes
            // anything it inserts.
            reminderRepository.initPresetReminders()
            loadReminders()
        }
    }

    /**
     * 加载倒计时列表
     */
    private suspend fun loadReminders() {
        // The list is refreshed before the binding check, so it stays current even when the view
        // is already gone and nothing is drawn.
        reminders.clear()
        reminders.addAll(reminderRepository.getAllReminders())
        
        // Guard against binding being null due to lifecycle issues
        val binding = _binding ?: return
        
        // 清空并重新添加
        binding.llPresetReminders.removeAllViews()
        binding.llCustomReminders.removeAllViews()
        
        // Rows are split by isPreset and each group is sorted ascending by minutes, e.g. 15, 5, 30
        // are drawn as 5, 15, 30.
        reminders.filter { it.isPreset }
            .sortedBy { it.minutes }
            .forEach { reminder ->
                binding.llPresetReminders.addView(
                    createReminderItemView(reminder, binding.llPresetReminders, isCustom = false)
                )
            }
        
        reminders.filter { !it.isPreset }
            .sortedBy { it.minutes }
            .forEach { reminder ->
                binding.llCustomReminders.addView(
                    createReminderItemView(reminder, binding.llCustomReminders, isCustom = true)
                )
            }
    }

    /**
     * 创建倒计时项视图
     */
    private fun createReminderItemView(
        reminder: BlacklistReminderEntity,
        parent: LinearLayout,
        isCustom: Boolean
    ): View {
        // The parent is passed only for layout params; the caller adds the returned view.
        val itemView = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_blacklist_reminder, parent, false)
        
        val checkbox = itemView.findViewById<CheckBox>(R.id.cb_reminder)!!
        val textView = itemView.findViewById<TextView>(R.id.tv_reminder_text)!!
        val deleteButton = itemView.findViewById<ImageButton>(R.id.btn_delete)!!
        
        // Label is the minute count followed by a fixed unit suffix.
        textView.text = "${reminder.minutes}分钟"
        checkbox.isChecked = reminder.isEnabled
        
        // 显示删除按钮（仅自定义倒计时）
        deleteButton.visibility = if (isCustom) View.VISIBLE else View.GONE
        
        // 复选框点击事件
        checkbox.setOnClickListener {
            // checkbox.isChecked is read after the click has flipped it, so the new state is what
            // gets stored.
            lifecycleScope.launch {
                toggleReminderEnabled(reminder, checkbox.isChecked)
            }
        }
        
        // 删除按钮点击事件
        deleteButton.setOnClickListener {
            lifecycleScope.launch {
                // Deleting reloads the whole list rather than removing this single view.
                deleteReminderItem(reminder)
            }
        }
        
        return itemView
    }

    private fun showEditLimitDialog() {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_edit_shared_quota, null)
        
        val editText = dialogView.findViewById<android.widget.EditText>(R.id.et_limit)!!
        editText.setText(sharedLimit.toString())
        // Places the cursor after the prefilled number.
        editText.setSelection(editText.text?.length ?: 0)
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.edit_shared_quota)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val text = editText.text?.toString().orEmpty()
                // toIntOrNull yields null for empty, non-numeric or out-of-Int input, which the
                // next check rejects.
                val value = text.toIntOrNull()
                
                if (value == null) {
                    android.widget.Toast.makeText(
                        requireContext(),
                        R.string.error_invalid_number,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    return@setPositiveButton
                }
                
                // Out-of-range input is rejected rather than clamped, e.g. 500 shows an error and
                // leaves sharedLimit unchanged.
                if (value < 0 || value > 8 * 60) {
                    android.widget.Toast.makeText(
                        requireContext(),
                        R.string.error_limit_range,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    return@setPositiveButton
                }
                
                // Value is already within 0..480 here, so coerceIn does not change it; the new
                // limit is only shown, not saved.
                sharedLimit = value.coerceIn(0, 8 * 60)
                updateLimitText()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    internal fun updateLimitText() {
        // Uses binding, so it must run only while the view exists.
        binding.tvCurrentLimit.text = getString(
            R.string.blacklist_limit_current_minutes_display,
            sharedLimit
        )
    }

    /**
     * 切换倒计时启用状态
     */
    internal suspend fun toggleReminderEnabled(reminder: BlacklistReminderEntity, isEnabled: Boolean) {
        // The repository is updated first; the matching entry is then found by id, and if none
        // matches the in-memory list stays as it was. No redraw is needed because the checkbox
        // already shows the new state.
        reminderRepository.toggleEnabled(reminder.id, isEnabled)
        val index = reminders.indexOfFirst { it.id == reminder.id }
        if (index >= 0) {
            reminders[index] = reminders[index].copy(isEnabled = isEnabled)
        }
    }

    /**
     * 显示添加自定义倒计时对话框
     */
    private fun showAddCustomReminderDialog() {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_add_custom_reminder, null)
        
        val editText = dialogView.findViewById<EditText>(R.id.et_minutes)!!
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.blacklist_reminder_add)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val text = editText.text?.toString().orEmpty()
                val minutes = text.toIntOrNull()
                
                // Zero and negative counts are rejected; unlike the limit, there is no upper
                // bound.
                if (minutes == null || minutes <= 0) {
                    Toast.makeText(
                        requireContext(),
                        R.string.error_invalid_number,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setPositiveButton
                }
                
                lifecycleScope.launch {
                    addCustomReminder(minutes)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 添加自定义倒计时
     */
    internal suspend fun addCustomReminder(minutes: Int) {
        // 检查是否已存在相同倒计时
        val existing = reminderRepository.getReminderByMinutes(minutes)
        // A reminder already stored for the same minute count blocks the insert, so each count
        // appears at most once through this path.
        if (existing != null) {
            Toast.makeText(
                requireContext(),
                "该倒计时已存在",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        
        val newReminder = BlacklistReminderEntity(
            minutes = minutes,
            isPreset = false
        )
        // After inserting, loadReminders redraws both sections so the new row appears in sorted
        // position.
        reminderRepository.insertOrUpdate(newReminder)
        
        // 重新加载列表
        loadReminders()
    }

    /**
     * 删除倒计时
     */
    internal suspend fun deleteReminderItem(reminder: BlacklistReminderEntity) {
        // The list is reloaded from the repository after deletion, which also refreshes the
        // in-memory reminders.
        reminderRepository.deleteReminder(reminder)
        loadReminders()
    }

}
