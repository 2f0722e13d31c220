/*
 * Shows the blacklisted apps with today's usage, lets the user remove an app after a confirmation
 * dialog, and edits one shared daily limit kept in the view model's preferences. Each emission of
 * the apps LiveData is sent to the adapter, then an IO coroutine loads per-app usage from the
 * database and the combined total from UsageStatsSyncer into the adapter's fields. A main-looper
 * Handler re-syncs the total every 3000 ms; the loop is started in onViewCreated and onResume and
 * stopped in onPause and onDestroyView.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.utils.UsageStatsSyncer
import com.landevia.todo.viewmodel.AppRestrictionViewModel
import app.lockdown.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adapters.BlacklistAdapter
import com.landevia.todo.databinding.FragmentBlacklistBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BlacklistFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so the binding!! uses below assume the
     * view exists.
     */
    private var binding: FragmentBlacklistBinding? = null
    private lateinit var viewModel: AppRestrictionViewModel
    private lateinit var adapter: BlacklistAdapter
    /**
     * Bound to the main looper, so timer runnables and their coroutine launches start on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val refreshIntervalMs = 3000L
    /**
     * Each timer run reschedules whatever this field holds at that moment, so setting it to null
     * ends the loop after the current run.
     */
    private var refreshRunnable: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_blacklist, container, false)
        binding = FragmentBlacklistBinding.bind(v)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 停止定时刷新
        refreshRunnable?.let { handler.removeCallbacks(it) }
        // Clearing the field also stops a runnable already executing from posting itself again.
        refreshRunnable = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(AppRestrictionViewModel::class.java)
        // The first callback asks for confirmation before removing the app by package name; the
        // second callback does nothing.
        adapter = BlacklistAdapter(
            requireContext(),
            { entity ->
                AlertDialog.Builder(requireContext())
                    .setTitle("移除应用")
                    .setMessage(getString(R.string.blacklist_remove_confirm, entity.appName))
                    .setPositiveButton("移除") { _, _ ->
                        viewModel.removeApp(entity.packageName)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            },
            { _ -> }
        )

        binding!!.rvApps.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvApps.adapter = adapter

        binding!!.btnBack.setOnClickListener { parentFragmentManager.popBackStack() }

        binding!!.btnLimitSettings.setOnClickListener {
            showSharedLimitDialog()
        }

        binding!!.fabAdd.setOnClickListener {
            startActivity(Intent(requireContext(), AddBlacklistActivity::class.java))
        }

        viewModel.apps.observe(viewLifecycleOwner) { apps ->
            adapter.submitList(apps) {
                // 根据列表是否为空切换空状态
                binding?.llEmptyState?.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
            }
            // 列表更新后重新加载用量
            lifecycleScope.launch {
                val usageData = withContext(Dispatchers.IO) {
                    // The day key is formatted in DateUtils' time zone as yyyy-MM-dd.
                    // "Today" therefore follows that zone, not the device default.
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    sdf.timeZone = DateUtils.timeZone
                    val todayStr = sdf.format(Date())
                    // Apps with no stored row for today count as 0 ms.
                    val repo = (requireContext().applicationContext as LandeViaApplication).database.appUsageStatsDao()
                    // 每个应用的今日用量
                    val perApp = (viewModel.apps.value ?: emptyList()).associate { app ->
                        app.packageName to (repo.getUsageStatsByPackageAndDate(app.packageName, todayStr)?.usageTimeMs ?: 0L)
                    }
                    // 黑名单总用量（含合并）
                    val total = UsageStatsSyncer.syncUsage(requireContext())
                    // First is a map from package name to today's milliseconds; second is the
                    // combined blacklist total from the syncer.
                    Pair(perApp, total)
                }
                // Clearing before putAll drops usage entries for apps no longer in the list.
                adapter.usageTimes.clear()
                adapter.usageTimes.putAll(usageData.first)
                adapter.totalUsageMs = usageData.second
                // Usage values live in the adapter's fields rather than in the list items, so
                // every row is redrawn to pick them up.
                adapter.notifyDataSetChanged()
            }
        }

        // Falls back to 30 minutes when no shared limit has been saved.
        updateLimitText()

        // 每 3 秒刷新今日黑名单用量
        val runnable = Runnable {
            lifecycleScope.launch {
                val totalMs = withContext(Dispatchers.IO) {
                    UsageStatsSyncer.syncUsage(requireContext())
                }
                adapter.totalUsageMs = totalMs
                adapter.notifyDataSetChanged()
            }
            // The next run is posted right after the coroutine is launched, not after it finishes,
            // so syncs start every 3000 ms however long each one takes.
            refreshRunnable?.let { handler.postDelayed(it, refreshIntervalMs) }
        }
        refreshRunnable = runnable
        // post runs the first sync at once instead of waiting one interval.
        handler.post(runnable)
    }

    private fun showSharedLimitDialog() {
        val current = viewModel.restrictionPrefs.getInt("blacklist_shared_limit", 30)
        SharedLimitDialogHelper.show(
            context = requireContext(),
            title = "合并上限",
            subtitle = "为所有黑名单应用设置一个共享的合并用量上限（分钟）",
            currentMinutes = current,
            onConfirm = { minutes ->
                viewModel.restrictionPrefs.edit().putInt("blacklist_shared_limit", minutes).apply()
                updateLimitText()
                Toast.makeText(requireContext(), getString(R.string.blacklist_limit_set, minutes), Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * A stored value of 45 is shown as "45分钟"; the same 30 default applies as in the dialog.
     */
    private fun updateLimitText() {
        val min = viewModel.restrictionPrefs.getInt("blacklist_shared_limit", 30)
        binding!!.tvLimitValue.text = "${min}分钟"
    }

    override fun onResume() {
        super.onResume()
        // 重建定时器（onPause 已移除，需要重新注册）
        val runnable = Runnable {
            lifecycleScope.launch {
                val totalMs = withContext(Dispatchers.IO) {
                    UsageStatsSyncer.syncUsage(requireContext())
                }
                adapter.totalUsageMs = totalMs
                adapter.notifyDataSetChanged()
            }
            refreshRunnable?.let { handler.postDelayed(it, refreshIntervalMs) }
        }
        refreshRunnable = runnable
        handler.post(runnable)
    }

    override fun onPause() {
        super.onPause()
        // 离开页面时停止定时刷新
        refreshRunnable?.let { handler.removeCallbacks(it) }
        // Without this, a later onResume would start a second loop while the old one keeps
        // posting.
        refreshRunnable = null
    }
}
