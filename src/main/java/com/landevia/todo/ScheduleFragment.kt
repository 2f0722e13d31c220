/*
 * Lists the stored schedules from a database flow and lets the user add, edit, enable or disable,
 * and delete them. Every change is written through scheduleDao and then followed by
 * AlarmScheduler.scheduleAlarms. The adapter is never updated directly after a write; the flow
 * collector reloads the list and redraws the empty state and the two hint views. The adapter
 * callbacks, the popup menu listener and ScheduleClickListener call back into editSchedule,
 * confirmDelete and showAddScheduleDialog.
 */
package com.landevia.todo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.PendingDeletionEntity
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.AlarmScheduler
import com.landevia.todo.utils.SyncClientIdUtil
import com.landevia.todo.databinding.FragmentScheduleBinding
import app.dialog.TodoFragment2
import app.helper.DevicePermissions
import app.helper.showMessageDialog
import app.dialog.ScheduleLockPermissionDialog
import membership.StatusChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.ConfigurableListAdapter
import app.ui.SchedulePopupMenuListener

class ScheduleFragment : Fragment() {

    private var _binding: FragmentScheduleBinding? = null
    /**
     * Throws if used after onDestroyView clears _binding and before the next onCreateView sets it
     * again.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because requireContext needs the fragment to be attached, so the DAO is first built on
     * first use.
     */
    private val scheduleDao by lazy {
        AppDatabase.getInstance(requireContext()).scheduleDao()
    }
    private lateinit var adapter: ConfigurableListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener(ScheduleClickListener(this, 1))
        binding.fabAdd.setOnClickListener(ScheduleClickListener(this, 2))

        adapter = ConfigurableListAdapter(
            emptyList(),
            { position -> showEditDialogAt(position) },
            { anchor, position ->
                val entity = adapter.items.getOrNull(position) as ScheduleEntity?
                if (entity != null) {
                    val popup = PopupMenu(requireContext(), anchor)
                    popup.menuInflater.inflate(R.menu.menu_schedule, popup.menu)
                    popup.setOnMenuItemClickListener(SchedulePopupMenuListener(this, position, entity))
                    popup.show()
                }
            }
        ).apply {
            onToggle = { position, isChecked ->
                lifecycleScope.launch {
                    // The item is looked up by position only when the coroutine runs, so a list
                    // that changed meanwhile can yield null and end the toggle.
                    val item = adapter.items.getOrNull(position) as ScheduleEntity? ?: return@launch
                    if (isChecked) {
                        // Only a switch to checked can open the guide; performEnableToggle is then
                        // deferred until the dialog is dismissed, and the early return stops it
                        // from running twice.
                        if (DevicePermissions.shouldShowPermissionGuide(requireContext(), item.mode)) {
                            ScheduleLockPermissionDialog.show(
                                childFragmentManager, item.mode,
                                onDismissed = {
                                    lifecycleScope.launch { performEnableToggle(item) }
                                }
                            )
                            return@launch
                        }
                    }
                    performEnableToggle(item)
                }
            }
        }

        binding.rvSchedule.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSchedule.adapter = adapter

        // The collector is tied to the view lifecycle, so it stops when the view is destroyed and
        // does not touch the cleared binding; collectLatest drops a redraw that is still running
        // when a newer list arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            scheduleDao.getAllSchedulesFlow().collectLatest { list ->
                adapter.items = list
                adapter.notifyDataSetChanged()
                
                if (list.isEmpty()) {
                    binding.rvSchedule.visibility = View.GONE
                    binding.llEmptyState.visibility = View.VISIBLE
                } else {
                    binding.rvSchedule.visibility = View.VISIBLE
                    binding.llEmptyState.visibility = View.GONE
                }

                // Both hints apply only while at least one schedule is enabled, so an empty list
                // or an all-disabled list hides them and skips the checks below.
                val hasActiveSchedules = list.any { it.isEnabled }
                if (!hasActiveSchedules) {
                    binding.tvFullscreenIntentHint.visibility = View.GONE
                    binding.tvBootAndPopupHint.visibility = View.GONE
                    return@collectLatest
                }

                val ctx = requireContext()
                // The settings intent is built only on API 34 and above, and becomes null if
                // building it throws.
                val fsiSettingsIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        Intent(android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                            data = Uri.parse("package:${ctx.packageName}")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    } catch (_: Exception) { null }
                } else null

                // The full-screen hint shows only when all three hold: API 34 or above, the
                // notification manager reports that full-screen intents are not allowed, and the
                // intent exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    !(requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent() &&
                    fsiSettingsIntent != null) {
                    binding.tvFullscreenIntentHint.visibility = View.VISIBLE
                    binding.tvFullscreenIntentHint.setOnClickListener { startActivity(fsiSettingsIntent) }
                } else {
                    binding.tvFullscreenIntentHint.visibility = View.GONE
                }

                if (DevicePermissions.isAggressiveBrand()) {
                    binding.tvBootAndPopupHint.visibility = View.VISIBLE
                    binding.tvBootAndPopupHint.setOnClickListener(ScheduleClickListener(this@ScheduleFragment, 0))
                } else {
                    binding.tvBootAndPopupHint.visibility = View.GONE
                }
            }
        }

        // Posting defers the call until after the current layout pass; the check skips it once the
        // activity is finishing or the view is gone.
        view.post { 
            if (!requireActivity().isFinishing && _binding != null) {
                try {
                    startPostponedEnterTransition()
                } catch (_: Exception) {}
            }
        }
    }

    private fun showEditDialogAt(position: Int) {
        val entity = adapter.items.getOrNull(position) as ScheduleEntity? ?: return
        lifecycleScope.launch {
            // Every schedule is loaded so the dialog receives the existing schedules along with
            // the one being edited.
            val allSchedules = scheduleDao.getAllSchedules()
            val dialog = TodoFragment2.newInstance(entity)
            dialog.existingSchedules = allSchedules
            dialog.onTimeSet = { updatedEntity ->
                lifecycleScope.launch { updateSchedule(updatedEntity) }
            }
            dialog.show(childFragmentManager, "ScheduleEditDialog")
        }
    }

    internal suspend fun showAddScheduleDialog() {
        val allSchedules = scheduleDao.getAllSchedules()
        
        // 额度检查
        if (!StatusChecker.isPremiumMember(requireContext())) {
            // A non-member with 2 schedules may add a third, but with 3 or more the upgrade
            // message is shown and no dialog opens.
            val limit = 3
            if (allSchedules.size >= limit) {
                val msg = getString(R.string.freemium_schedule_limit_message, limit)
                showMessageDialog(msg, R.id.action_nav_schedule_to_member_upgrade)
                return
            }
        }

        val dialog = TodoFragment2()
        dialog.existingSchedules = allSchedules
        dialog.onTimeSet = { entity ->
            lifecycleScope.launch { addScheduleEntity(entity) }
        }
        dialog.show(childFragmentManager, "ScheduleEditDialog")
    }

    /**
     * Declared on CoroutineScope so the IO launch below runs as a child of the caller's coroutine
     * and the write does not wait for it.
     */
    private suspend fun CoroutineScope.addScheduleEntity(entity: ScheduleEntity) {
        // A null maximum, as for an empty table, counts as 0, so the first schedule gets sortOrder
        // 1; with a maximum of 4 the new one gets 5.
        val currentMaxOrder = scheduleDao.getMaxSortOrder() ?: 0
        val entityWithSort = entity.copy(sortOrder = currentMaxOrder + 1)

        // The row is inserted first because the sync client id is built from the generated row id,
        // then saved with a second update.
        val newId = scheduleDao.insertSchedule(entityWithSort)
        val scdId = SyncClientIdUtil.buildSyncClientId(requireContext(), newId, entityWithSort.createdAt)

        val finalEntity = entityWithSort.copy(id = newId, syncClientId = scdId)
        scheduleDao.updateSchedule(finalEntity)
        AlarmScheduler.scheduleAlarms(requireContext())
        launch(Dispatchers.IO) {
            SyncClientIdUtil.startScheduleLockIfNeeded(requireContext(), foreground = false, waitForServiceStart = false)
        }
    }

    private suspend fun performEnableToggle(entity: ScheduleEntity) {
        val newActive = !entity.isEnabled
        var updated = entity.copy(isEnabled = newActive)
        // This holds exactly when the schedule goes from disabled to enabled; only then is the
        // stored early-unlock state cleared.
        if (updated.isEnabled && !entity.isEnabled) {
            val prefs = requireContext().getSharedPreferences("schedule_early_unlock", Context.MODE_PRIVATE)
            val editor = prefs.edit().remove("schedule_${entity.id}")
            // getLong still reads the stored value because the pending removal is not applied
            // until editor.apply, so the linked end_time key can be found and removed with it.
            val oldRecordId = prefs.getLong("schedule_${entity.id}", 0L)
            if (oldRecordId > 0) editor.remove("end_time_$oldRecordId")
            editor.apply()
        }
        scheduleDao.updateSchedule(updated)
        AlarmScheduler.scheduleAlarms(requireContext())
        // Unlike add and update, withContext waits for the lock start before the toggle coroutine
        // finishes.
        withContext(Dispatchers.IO) {
            SyncClientIdUtil.startScheduleLockIfNeeded(requireContext(), foreground = false, waitForServiceStart = false)
        }
    }

    internal suspend fun deleteSchedule(entity: ScheduleEntity) {
        val app = requireActivity().application as LandeViaApplication
        val db = app.database
        // A schedule without a stored syncClientId gets one rebuilt from its id and createdAt,
        // using the same call that addScheduleEntity uses.
        val clientId = entity.syncClientId ?: SyncClientIdUtil.buildSyncClientId(requireContext(), entity.id, entity.createdAt)
        // The pending deletion is recorded before the local row is removed; a serverId that is not
        // numeric is stored as null.
        db.pendingDeletionDao().insertPendingDeletion(PendingDeletionEntity(clientId, "lock_schedule", entity.serverId?.toLongOrNull()))
        scheduleDao.deleteSchedule(entity)
        // The alarms for this schedule are cancelled first, then the alarms are scheduled again
        // for the schedules that remain.
        AlarmScheduler.cancelScheduleAlarms(requireContext(), entity.id)
        AlarmScheduler.scheduleAlarms(requireContext())
        SyncManager.triggerSyncAfterDelete()
    }

    fun editSchedule(position: Int) = showEditDialogAt(position)

    fun confirmDelete(entity: ScheduleEntity) {
        lifecycleScope.launch { deleteSchedule(entity) }
    }

    /**
     * Saves the edited row as is, keeping its id, sortOrder and syncClientId, then schedules the
     * alarms and starts the lock check on IO without waiting for it.
     */
    private suspend fun CoroutineScope.updateSchedule(entity: ScheduleEntity) {
        scheduleDao.updateSchedule(entity)
        AlarmScheduler.scheduleAlarms(requireContext())
        launch(Dispatchers.IO) {
            SyncClientIdUtil.startScheduleLockIfNeeded(requireContext(), foreground = false, waitForServiceStart = false)
        }
    }
}
