/*
 * Shows the user's habits in one list, split into a due-today section and a section for the rest,
 * and lets each row be checked in, edited, deleted or have today's check-in undone. The view
 * model's habits data feeds updateHabitsList, which builds header and habit rows off the main
 * thread and submits them to the adapter. Adapter callbacks go either to the view model for a
 * check-in or to an options dialog that calls navigateToEdit, showDeleteDialog or
 * cancelTodayCheckIn. The toolbar is attached to the host activity's action bar in onViewCreated
 * and detached in onDestroyView, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.landevia.todo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.FragmentHabitBinding
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.HabitCheckInUtils
import com.landevia.todo.viewmodel.HabitViewModel
import app.lockdown.DateUtils
import app.ui.HabitResultHandler
import app.zalvebex.HabitAdapter
import app.zalvebex.Header
import app.zalvebex.Habit
import app.zalvebex.HabitRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.NavOptionsFactory

/**
 * 习惯列表页面：按今日/其它分组展示习惯，支持打卡、编辑、删除与取消今日打卡
 */
class HabitFragment : Fragment() {

    private var _binding: FragmentHabitBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so delayed work must use _binding
     * instead.
     */
    internal val binding get() = _binding!!

    internal val viewModel: HabitViewModel by viewModels()

    private lateinit var adapter: HabitAdapter

    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * When false, updateHabitsList neither shows nor hides the loading indicator.
     */
    internal var showProgress: Boolean = true

    // 通知权限请求
    internal val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { HabitResultHandler(this, 0).onActivityResult(it) }

    // 模板选择：返回后打开编辑页
    internal val templateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { HabitResultHandler(this, 1).onActivityResult(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentHabitBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clears the action bar before super so the activity keeps no reference to the toolbar of a
     * view that is being destroyed.
     */
    override fun onDestroyView() {
        // 解除 ActionBar 绑定
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
        // Nulled after super so that view teardown can still read the binding.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs in the fragment's scope rather than the view's, so the startup sync is not
        // cancelled when only the view is destroyed.
        lifecycleScope.launch {
            val prefs = AuthManager.getInstance(requireContext())
            if (prefs.isLoggedIn()) {
                SyncManager.syncOnStartup()
            }
        }
        // 绑定 Toolbar 到 Activity ActionBar，将菜单挂载到 Activity 的 ActionBar
        (requireActivity() as MainActivity).setSupportActionBar(binding.habitToolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The result callback is empty, so the outcome of this request is not acted on here.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* 按需UI提示 */ }

        // 适配器
        adapter = HabitAdapter(
            onCheckIn = { habit ->
                val date = DateUtils.todayDateString()
                viewModel.checkIn(date, habit.id) { success ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        // A false result shows a progress message for "amount" habits and a
                        // check-in message for every other type, so any result shows a toast.
                        if (success) {
                            Toast.makeText(context, "打卡完成！", Toast.LENGTH_SHORT).show()
                        } else {
                            if (habit.habitType == "amount") {
                                Toast.makeText(context, "进度更新", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            },
            onOptions = { habit ->
                // 操作弹窗：根据今日是否有打卡记录决定是否显示“取消今日打卡”
                lifecycleScope.launch {
                    // Dialog indexes depend on this order. With a record today the options are
                    // edit(0), cancel(1), delete(2). Without one they are edit(0), delete(1).
                    val baseOptions = arrayOf("编辑", "删除")
                    val today = DateUtils.todayStartTimeMs()
                    // 在 IO 线程查询今日记录，避免主线程阻塞
                    val hasTodayCheckIn = withContext(Dispatchers.IO) {
                        val app = requireContext().applicationContext as LandeViaApplication
                        val db = app.database
                        // Looks for records in the 86,400,000 ms (24 hours) after today's start
                        // timestamp; the exact bound handling belongs to the DAO.
                        db.habitCheckInDao().getRecordsInRange(habit.id, today, today + 86400000L).isNotEmpty()
                    }
                    val options = if (hasTodayCheckIn) {
                        arrayOf("编辑", "取消今日打卡", "删除")
                    } else {
                        baseOptions
                    }
                    withContext(Dispatchers.Main) {
                        AlertDialog.Builder(requireContext())
                            .setTitle("操作习惯")
                            .setItems(options) { _, which ->
                                when {
                                    // Checked first, so index 1 cancels when a record exists and
                                    // only falls through to delete when none does.
                                    hasTodayCheckIn && which == 1 -> {
                                        // 取消今日打卡
                                        cancelTodayCheckIn(habit)
                                    }
                                    which == 0 -> {
                                        navigateToEdit(habit)
                                    }
                                    // && binds tighter than ||, so this reads as (no record and 1)
                                    // or (record and 2). Both cases are the delete item.
                                    !hasTodayCheckIn && which == 1 || hasTodayCheckIn && which == 2 -> {
                                        showDeleteDialog(habit)
                                    }
                                }
                            }
                            .show()
                    }
                }
            }
        )

        // RecyclerView 绑定
        binding.rvHabits.layoutManager = LinearLayoutManager(context)
        // The adapter must be set before the observer below first delivers data.
        binding.rvHabits.adapter = adapter

        // 观察习惯数据
        viewModel.habits.observe(viewLifecycleOwner) { list ->
            updateHabitsList(list)
        }

        // FAB 新增（加号图标）
        binding.fabAddHabit.setOnClickListener {
            // The activity's result goes to templateLauncher's callback, which hands it to
            // HabitResultHandler with code 1.
            templateLauncher.launch(Intent(requireContext(), HabitTemplateActivity::class.java))
        }

        // 请求通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), which is
            // why this block is guarded by that version check.
            val permission = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // True after the user has declined once. In that case an explanation dialog comes
                // first and its button requests the permission through requestPermissions with
                // request code 0.
                if (shouldShowRequestPermissionRationale(permission)) {
                    AlertDialog.Builder(requireContext())
                        .setTitle("需要通知权限")
                        .setMessage("为了及时提醒您打卡习惯，需要通知权限。")
                        .setPositiveButton("授予") { _, _ ->
                            requestPermissions(arrayOf(permission), 0)
                        }
                        .setNegativeButton(null, null)
                        .show()
                } else {
                    // The result is handled by notificationPermissionLauncher's callback, which
                    // passes it to HabitResultHandler with code 0.
                    notificationPermissionLauncher.launch(permission)
                }
            }
        }
    }

    private fun updateHabitsList(list: List<HabitEntity>) {
        // Uses the view's lifecycle scope, so the job is cancelled on onDestroyView before it can
        // touch a null binding.
        viewLifecycleOwner.lifecycleScope.launch {
            if (showProgress) binding.progressHabitLoading.visibility = View.VISIBLE
            // Grouping calls isDueToday once per habit with the view model's habitDaoAlt, so it
            // runs on the Default dispatcher instead of the main thread.
            val items = withContext(Dispatchers.Default) {
                // 按今日/其它分组；今日分组中未完成的排在已完成前
                val todayHabits = mutableListOf<HabitEntity>()
                val others = mutableListOf<HabitEntity>()
                list.forEach { habit ->
                    val dueToday = HabitCheckInUtils.isDueToday(habit, viewModel.habitDaoAlt)
                    if (dueToday) todayHabits.add(habit) else others.add(habit)
                }
                val out = mutableListOf<HabitRow>()
                // 今日分组
                if (todayHabits.isNotEmpty()) {
                    out.add(Header("今日习惯"))
                    // filter keeps the list order, so the section is pending then done, each in
                    // its source order. For example, today [A done, B pending, C pending] gives
                    // header, B, C, A.
                    val pending = todayHabits.filter { !isCompletedForToday(it) }
                    val done = todayHabits.filter { isCompletedForToday(it) }
                    pending.forEach { out.add(Habit(it)) }
                    done.forEach { out.add(Habit(it)) }
                }
                // 其他分组
                if (others.isNotEmpty()) {
                    out.add(Header("其它习惯"))
                    others.forEach { out.add(Habit(it)) }
                }
                out
            }
            // Based on the incoming list, so the empty text shows only when there are no habits at
            // all, not when a section is empty.
            binding.tvHabitEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // The callback runs after the new list has been applied, possibly after the view is
            // gone, so it uses the nullable _binding.
            adapter.submitList(items) { if (showProgress) _binding?.progressHabitLoading?.visibility = View.GONE }
        }
    }

    private fun showDeleteDialog(habit: HabitEntity) {
        AlertDialog.Builder(requireContext())
            .setTitle("删除习惯")
            .setMessage("确定要删除 ${habit.name} 吗？")
            .setPositiveButton("删除") { _, _ ->
                viewModel.delete(habit)
            }
            .setNegativeButton(null, null)
            .show()
    }

    private fun navigateToEdit(habit: HabitEntity) {
        val navController = findNavController()
        // 已在编辑页时不再重复导航
        val dest = navController.currentDestination?.id
        // Keeps a second tap from pushing the edit screen again when it is already the current
        // destination.
        if (dest == R.id.nav_habit_edit) return
        // The edit destination reads the habit from the "habit" key, which requires HabitEntity to
        // be Parcelable.
        val bundle = Bundle().apply { putParcelable("habit", habit) }
        navController.navigate(R.id.nav_habit_edit, bundle, NavOptionsFactory.defaultNavOptions())
    }

    /**
     * 在今日有记录时取消最近一次打卡记录
     */
    private fun cancelTodayCheckIn(habit: HabitEntity) {
        lifecycleScope.launch {
            val app = requireContext().applicationContext as LandeViaApplication
            val db = app.database
            val today = DateUtils.todayStartTimeMs()
            // Uses the same 24-hour window as the options dialog, so this finds the records that
            // made the cancel option appear.
            val todayRecords = db.habitCheckInDao().getRecordsInRange(habit.id, today, today + 86400000L)
            // 找到最新一条记录
            val last = todayRecords.maxByOrNull { it.createdAt }
            if (last != null) {
                viewModel.cancelCheckIn(last.id) { ok ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(context, if (ok) "已取消打卡" else "取消失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Also reached if the record was removed between opening the dialog and choosing
                // cancel.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "未找到今日打卡记录", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 判断习惯今日是否已完成：计数类还需达到目标值
     */
    private fun isCompletedForToday(h: HabitEntity): Boolean {
        val today = DateUtils.todayStartTimeMs()
        val lastCheckIn = h.lastCheckInDate
        // Completion needs a check-in at or after today's start. For "amount" habits the value
        // must also reach the target: target 8, current 5, checked in today gives false. A null
        // lastCheckInDate always gives false.
        return when (h.habitType) {
            "amount" -> (lastCheckIn != null && lastCheckIn >= today && h.currentValue >= h.targetValue)
            else -> (lastCheckIn != null && lastCheckIn >= today)
        }
    }
}
