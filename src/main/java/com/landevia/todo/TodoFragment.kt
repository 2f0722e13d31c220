/*
 * Shows the to-do screen: a calendar picks a day, and a tab row switches between a single list of
 * that day's tasks and a two-by-two grid of quadrant cards. Each date or tab change runs
 * refreshTasks. It asks the repository to create the day's task instances, then observes LiveData
 * queries and feeds the results into the list adapter or the four quadrant adapters. Checking a
 * task updates its instance and plays a sound, and long-pressing opens an edit/delete menu. The
 * add, edit and delete flows call refreshTasks again when done, and observers tied to
 * viewLifecycleOwner are dropped in onDestroyView along with the binding.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zalvebex.TaskAdapter
import app.zalvebex.TodoAdapter
import app.lockdown.DateUtils
import app.lockdown.MusicCompletionListener
import app.ui.ReminderOrderComparator
import app.ui.TabBarTouchListener
import app.ui.TodoSwipeListener
import app.ui.UpdateEmptyStateTask
import com.landevia.todo.databinding.TodoTabBinding
import com.landevia.todo.databinding.ItemQuadrantCardBinding
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.model.TodoWithInstance
import com.landevia.todo.repository.TodoRepository
import com.landevia.todo.sync.SyncManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TodoFragment : Fragment() {

    /**
     * Holds the inflated view only between onCreateView and onDestroyView; binding's !! throws
     * outside that window, so any callback that reads binding must run while the view exists.
     */
    private var _binding: TodoTabBinding? = null
    val binding get() = _binding!!
    private lateinit var todoAdapter: TodoAdapter
    /**
     * Pixels left for the quadrant grid, computed by updateQuadrantHeight; 0 means not measured
     * yet, and calculateQuadrantConfig then falls back to the screen height.
     */
    private var quadrantHeight = 0
    /**
     * Lazy, so the activity is first touched on first use, which must happen while the fragment is
     * attached; the cast requires the app's Application to be LandeViaApplication.
     */
    private val database by lazy { (requireActivity().application as LandeViaApplication).database }
    private val todoRepository by lazy { TodoRepository(database, database.focusPresetDao(), database.lockdownRecordDao(), requireContext().applicationContext) }
    /**
     * Kept so the previous day's query can be unobserved before a new one is observed; otherwise
     * each refresh would add another observer writing into the same adapter.
     */
    private var todayTasksLiveData: androidx.lifecycle.LiveData<List<TodoWithInstance>>? = null

    /**
     * The day shown by the calendar, list and dialogs; the adapters' getSelectedDate lambdas read
     * it on every call, so they follow date changes without being rebuilt.
     */
    var selectedDate: Long = DateUtils.today()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TodoTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Removes every observer bound to the view lifecycle and forgets the LiveData references, so a
     * recreated view starts with an empty liveDataByQuadrant map and gets no lists from old
     * queries.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        todayTasksLiveData?.removeObservers(viewLifecycleOwner)
        todayTasksLiveData = null
        liveDataByQuadrant.values.forEach { it.removeObservers(viewLifecycleOwner) }
        liveDataByQuadrant.clear()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sync is scheduled only for logged-in users; the check runs in a coroutine, so the rest
        // of view setup does not wait for it.
        lifecycleScope.launch {
            val authManager = AuthManager.getInstance(requireContext())
            if (authManager.isLoggedIn()) {
                SyncManager.scheduleDebouncedSync()
            }
        }
        updateToolbarTitle(selectedDate)
        binding.todoToolbar.setOnClickListener {
            (activity as? MainActivity)?.showTodoSettingsDialog()
        }
        binding.calendarView.setOnDateSelectedListener { dateMillis ->
            selectedDate = DateUtils.startOfDay(dateMillis)
            updateToolbarTitle(selectedDate)
            refreshTasks()
        }
        binding.tabMode.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                refreshTasks()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Reselecting the active tab also reloads, so tapping the current tab acts as a manual
            // refresh.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                refreshTasks()
            }
        })
        binding.fabAddTask.setOnClickListener(TodoClickListener(this, 0))
        // Copies the nullable context once; the swipe gesture handler is installed only when the
        // fragment is attached.
        val context = context
        if (context != null) {
            val swipeListener = TodoSwipeListener(this, context)
            val gestureDetector = GestureDetector(context, swipeListener)
            binding.root.setOnTouchListener(TabBarTouchListener(this, gestureDetector))
        }
        binding.calendarView.setSelectedDate(selectedDate)
        // Adapter for the single-day list; its callbacks follow the same steps as the quadrant
        // adapters' callbacks in initQuadrant.
        todoAdapter = TodoAdapter(
            onItemClick = { task, isChecked ->
                lifecycleScope.launch {
                    try {
                        // A non-positive instanceId means no stored instance, so the tap is
                        // ignored; for example instanceId 0 skips the update and no sound plays.
                        val instanceId = if (task.instanceId > 0) task.instanceId else null
                        if (instanceId != null) {
                            val success = todoRepository.updateInstanceStatus(instanceId, isChecked)
                            // The sound plays only when the repository reports that the status
                            // change succeeded; any exception becomes a short toast with its
                            // message or a fallback text.
                            if (success) {
                                withContext(Dispatchers.Main) {
                                    playCheckCompleteSound()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message ?: "操作失败", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onItemLongClick = { task ->
                AlertDialog.Builder(requireContext())
                    .setTitle(task.title)
                    .setItems(arrayOf("编辑", "删除"), TodoDeleteClickListener(this, task, 0))
                    .setNegativeButton("取消", null)
                    .show()
            },
            getSelectedDate = { DateUtils.startOfDay(selectedDate) }
        )
        binding.rvTodayTasks.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.rvTodayTasks.setAdapter(todoAdapter)
        // The spinner is shown before the first refresh and hidden by refreshTasks once instance
        // creation for the day finishes.
        binding.progressTodoLoading.setVisibility(View.VISIBLE)

        refreshTasks()

        // Queued on the root's message queue, so it runs after onViewCreated has returned rather
        // than during setup.
        binding.root.post(TodoLoadRunnable(this, 0))
    }

    /**
     * Only the first successful measurement counts. Once quadrantHeight is positive, later calls
     * return at once for this fragment instance; a root height of 0 or less leaves it at 0, so a
     * later call can try again.
     */
    fun updateQuadrantHeight() {
        if (quadrantHeight > 0) return

        val totalHeight = binding.root.height
        if (totalHeight <= 0) return

        val calendarHeight = binding.calendarView.height
        val tabHeight = binding.tabMode.height
        val fabHeight = binding.fabAddTask.height

        // Example: root 2000 px, calendar 900, tabs 120 and FAB 150 give 2000 − 900 − 120 − 150 =
        // 830 px for the grid.
        quadrantHeight = totalHeight - calendarHeight - tabHeight - fabHeight
    }

    /**
     * Derives each card's size and a row count from the measured grid space, or from the screen
     * height when nothing has been measured yet.
     */
    private fun calculateQuadrantConfig(): QuadrantConfig {
        val displayMetrics = resources.displayMetrics
        val titleHeight = resources.getDimensionPixelSize(R.dimen.quadrant_title_height)
        val itemHeight = resources.getDimensionPixelSize(R.dimen.task_item_height)

        var actualAvailableHeight = quadrantHeight
        if (actualAvailableHeight <= 0) {
            // Not measured yet: use the screen height without navigation and status bars
            val navBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Status and navigation bar heights come from the platform's own dimen resources,
            // looked up by name; if either id is not found, that bar counts as 0.
            val heightWithoutNavBar = displayMetrics.heightPixels - (if (navBarId > 0) resources.getDimensionPixelSize(navBarId) else 0)
            val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
            actualAvailableHeight = heightWithoutNavBar - (if (statusBarId > 0) resources.getDimensionPixelSize(statusBarId) else 0)
        }
        // minHeight is in raw pixels while gap goes through dp, so only the gap scales with
        // density.
        val minHeight = 100
        val gap = dp(20)
        // Half of the space left after the gap, and at least 100 px. Example: 1800 px available at
        // density 2.75 gives a gap of 55, and (1800 − 55) / 2 = 872.5, truncated to 872. This
        // local shadows the quadrantHeight field.
        val quadrantHeight = Math.max(minHeight, ((actualAvailableHeight - gap) / 2f).toInt())

        // Rows that fit under the title, never fewer than 5; with a 100 px title and 150 px items,
        // (872 − 100) / 150 = 5 by integer division.
        val maxRowsPerQuadrant = Math.max(5, (quadrantHeight - titleHeight) / itemHeight)

        // Each card takes 48% of the screen width, so two columns plus their margins fit side by
        // side.
        val quadrantWidth = (displayMetrics.widthPixels * 0.48f).toInt()

        return QuadrantConfig(
            quadrantWidth = quadrantWidth,
            quadrantHeight = quadrantHeight,
            maxRowsPerQuadrant = maxRowsPerQuadrant
        )
    }

    private data class QuadrantConfig(
        val quadrantWidth: Int,
        val quadrantHeight: Int,
        val maxRowsPerQuadrant: Int
    )

    /**
     * Adapters keyed by quadrant index 0 to 3. initQuadrant replaces an entry each time it runs,
     * and the observers look the adapter up when data arrives, so they feed the newest one.
     */
    val quadrantAdapters = mutableMapOf<Int, TaskAdapter>()
    private val liveDataByQuadrant = mutableMapOf<Int, androidx.lifecycle.LiveData<List<TodoWithInstance>>>()

    /**
     * Passed to the add/edit dialog as its onComplete callback, so the visible tab reloads after a
     * task is saved.
     */
    private class SetupFabAction(private val fragment: TodoFragment) : () -> Unit {
        override fun invoke() {
            fragment.refreshTasks()
        }
    }

    /**
     * Sizes and styles the card at child index of the grid and installs a fresh TaskAdapter for
     * it; index must be 0 to 3 because titleResources has four entries.
     */
    fun initQuadrant(index: Int) {
        val config = calculateQuadrantConfig()
        val taskAdapter = TaskAdapter(
            onCheckBoxClick = { task, isChecked ->
                lifecycleScope.launch {
                    try {
                        val instanceId = if (task.instanceId > 0) task.instanceId else null
                        if (instanceId != null) {
                            val success = todoRepository.updateInstanceStatus(instanceId, isChecked)
                            if (success) {
                                withContext(Dispatchers.Main) {
                                    playCheckCompleteSound()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message ?: "操作失败", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onItemLongClick = { task ->
                AlertDialog.Builder(requireContext())
                    .setTitle(task.title)
                    .setItems(arrayOf("编辑", "删除"), TodoDeleteClickListener(this, task, 0))
                    .setNegativeButton("取消", null)
                    .show()
            },
            getSelectedDate = { DateUtils.startOfDay(selectedDate) }
        )

        // If the grid has no child at this index, the method returns before the adapter is stored,
        // so that quadrant's observer finds no adapter and submits nothing.
        val quadrantView = binding.glQuadrantContainer.getChildAt(index) ?: return

        val rvQuadrantTasks = quadrantView.findViewById<RecyclerView>(R.id.rv_quadrant_tasks)!!
        val quadrantCardBinding = ItemQuadrantCardBinding.bind(quadrantView)
        val cardView = quadrantCardBinding.cardView

        val layoutParams = GridLayout.LayoutParams()
        layoutParams.width = config.quadrantWidth
        layoutParams.height = config.quadrantHeight
        // Two columns: index % 2 picks the column and index / 2 the row, so 0 and 1 fill the top
        // row and index 3 lands at column 1, row 1.
        layoutParams.columnSpec = GridLayout.spec(index % 2, 0f)
        layoutParams.rowSpec = GridLayout.spec(index / 2, 0f)
        layoutParams.setMargins(dp(4), dp(4), dp(4), dp(4))
        cardView.setLayoutParams(layoutParams)

        // Titles are ordered by importance and urgency, each paired with its quadrant number and
        // border colour; the quadrant number then picks the background and title colours below.
        val titleResources = listOf(
            Triple("重要且紧急", 0, R.color.quadrant_1_border),
            Triple("重要不紧急", 1, R.color.quadrant_2_border),
            Triple("不重要紧急", 2, R.color.quadrant_3_border),
            Triple("不重要不紧急", 3, R.color.quadrant_4_border)
        )
        val (title, quadrant, borderColor) = titleResources[index]
        quadrantCardBinding.tvQuadrantTitle.setText(title)
        quadrantView.findViewById<View>(R.id.tv_quadrant_title)!!.setBackgroundResource(borderColor)

        val bgColors = when (quadrant) {
            0 -> R.color.quadrant_1_bg
            1 -> R.color.quadrant_2_bg
            2 -> R.color.quadrant_3_bg
            3 -> R.color.quadrant_4_bg
            else -> R.color.white
        }
        cardView.setCardBackgroundColor(resources.getColor(bgColors, null))

        val titleColors = when (quadrant) {
            0 -> R.color.quadrant_1_title
            1 -> R.color.quadrant_2_title
            2 -> R.color.quadrant_3_title
            3 -> R.color.quadrant_4_title
            else -> R.color.black
        }
        quadrantCardBinding.tvQuadrantTitle.setTextColor(resources.getColor(titleColors, null))

        rvQuadrantTasks.setLayoutManager(LinearLayoutManager(requireContext()))
        rvQuadrantTasks.setHasFixedSize(true)
        rvQuadrantTasks.setNestedScrollingEnabled(true)
        rvQuadrantTasks.setPadding(
            dp(8),
            dp(8),
            dp(8),
            dp(8)
        )
        rvQuadrantTasks.setAdapter(taskAdapter)

        // Height 0 with weight 1 lets the list take the height the card's other LinearLayout
        // children leave, so a long list scrolls inside the fixed card height.
        val rvParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        rvParams.weight = 1f
        quadrantCardBinding.rvQuadrantTasks.setLayoutParams(rvParams)

        // Sets up the placeholder text only; updateQuadrantEmptyState later decides whether the
        // placeholder or the list is visible.
        val emptyText = cardView.findViewById<TextView>(R.id.tv_quadrant_empty)!!
        emptyText.setText("暂无任务")
        emptyText.setTextColor(resources.getColor(R.color.landevia_text_secondary, null))
        emptyText.setTextSize(14f)
        emptyText.setGravity(android.view.Gravity.CENTER)

        quadrantAdapters[index] = taskAdapter
    }

    /**
     * Reloads the visible tab for selectedDate: tab 0 fills the single list, tab 1 rebuilds and
     * fills the four quadrant cards, and any other position does nothing.
     */
    fun refreshTasks() {
        val tabPosition = binding.tabMode.selectedTabPosition

        when (tabPosition) {
            0 -> {
                binding.flContent.setVisibility(View.VISIBLE)
                binding.glQuadrantContainer.setVisibility(View.GONE)
                val currentDate = DateUtils.startOfDay(selectedDate)
                binding.progressTodoLoading.setVisibility(View.VISIBLE)
                // Drops the earlier day's observer before a new query is observed for currentDate.
                todayTasksLiveData?.removeObservers(viewLifecycleOwner)
                viewLifecycleOwner.lifecycleScope.launch {
                    // Instance creation starts on the IO dispatcher while the query is observed at
                    // once, so the list can first show what already exists and update if the query
                    // emits again after the instances are written.
                    val ensureDeferred = async(Dispatchers.IO) {
                        todoRepository.ensureInstancesForDate(currentDate)
                    }
                    withContext(Dispatchers.Main) {
                        val liveData = todoRepository.getTasksByDate(currentDate)
                        todayTasksLiveData = liveData
                        liveData.observe(viewLifecycleOwner) { tasks ->
                            val prioritySortedTasks = tasks.sortedWith(ReminderOrderComparator(2) as Comparator<TodoWithInstance>)
                            todoAdapter.submitList(prioritySortedTasks.toMutableList(), UpdateEmptyStateTask(this@TodoFragment, tasks))
                            binding.root.requestLayout()
                        }
                    }
                    // The spinner is hidden only after instance creation has finished, even if the
                    // list has already been filled.
                    ensureDeferred.await()
                    withContext(Dispatchers.Main) {
                        binding.progressTodoLoading.setVisibility(View.GONE)
                    }
                }
            }
            1 -> {
                binding.glQuadrantContainer.setVisibility(View.VISIBLE)
                binding.flContent.setVisibility(View.GONE)
                // Posting to the grid delays card setup until after the visibility change is
                // processed. initQuadrant runs for all four cards before loadQuadrantTasks, so the
                // adapters exist when data arrives.
                binding.glQuadrantContainer.post {
                    // Size and style the four quadrant cards before loading their tasks
                    for (index in 0..3) {
                        initQuadrant(index)
                    }
                    loadQuadrantTasks(DateUtils.startOfDay(selectedDate))
                }
            }
        }
    }

    /**
     * Unlike tab 0, this waits for instance creation on IO before any quadrant query is observed,
     * then swaps the four observers on the grid's message queue.
     */
    fun loadQuadrantTasks(dateMillis: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                todoRepository.ensureInstancesForDate(dateMillis)
            }

            binding.glQuadrantContainer.post {
                for (quadrant in 0..3) {
                    // Each quadrant keeps only one observer: the old LiveData is unobserved before
                    // its replacement is stored and observed.
                    liveDataByQuadrant[quadrant]?.removeObservers(viewLifecycleOwner)
                    val liveData = todoRepository.getTasksByQuadrant(dateMillis, quadrant)
                    liveDataByQuadrant[quadrant] = liveData

                    when (quadrant) {
                        // Each quadrant gets its own observer class, bound to the matching adapter
                        // index.
                        0 -> liveData.observe(viewLifecycleOwner, QuadrantListObserver0(this@TodoFragment)::invoke)
                        1 -> liveData.observe(viewLifecycleOwner, QuadrantListObserver1(this@TodoFragment)::invoke)
                        2 -> liveData.observe(viewLifecycleOwner, QuadrantListObserver2(this@TodoFragment)::invoke)
                        3 -> liveData.observe(viewLifecycleOwner, QuadrantListObserver3(this@TodoFragment)::invoke)
                    }
                }
            }
        }
    }

    /**
     * Delivers quadrant 0's list to the adapter stored under index 0 and updates that card's empty
     * state; the three classes below do the same for indexes 1 to 3.
     */
    private class QuadrantListObserver0(private val fragment: TodoFragment) : (List<TodoWithInstance>) -> Unit {
        override fun invoke(tasks: List<TodoWithInstance>) {
            val currentAdapter = fragment.quadrantAdapters[0]
            currentAdapter?.submitList(tasks.toMutableList())
            updateQuadrantEmptyState(fragment, 0, tasks.isEmpty())
        }
    }

    private class QuadrantListObserver1(private val fragment: TodoFragment) : (List<TodoWithInstance>) -> Unit {
        override fun invoke(tasks: List<TodoWithInstance>) {
            val currentAdapter = fragment.quadrantAdapters[1]
            currentAdapter?.submitList(tasks.toMutableList())
            updateQuadrantEmptyState(fragment, 1, tasks.isEmpty())
        }
    }

    private class QuadrantListObserver2(private val fragment: TodoFragment) : (List<TodoWithInstance>) -> Unit {
        override fun invoke(tasks: List<TodoWithInstance>) {
            val currentAdapter = fragment.quadrantAdapters[2]
            currentAdapter?.submitList(tasks.toMutableList())
            updateQuadrantEmptyState(fragment, 2, tasks.isEmpty())
        }
    }

    private class QuadrantListObserver3(private val fragment: TodoFragment) : (List<TodoWithInstance>) -> Unit {
        override fun invoke(tasks: List<TodoWithInstance>) {
            val currentAdapter = fragment.quadrantAdapters[3]
            currentAdapter?.submitList(tasks.toMutableList())
            updateQuadrantEmptyState(fragment, 3, tasks.isEmpty())
        }
    }

    /**
     * Formats the day with a year-month-day pattern in the default locale, using
     * DateUtils.timeZone so the shown day matches the zone DateUtils works in.
     */
    fun updateToolbarTitle(position: Long) {
        val sdf = java.text.SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        sdf.timeZone = DateUtils.timeZone
        binding.todoToolbar.setTitle(sdf.format(java.util.Date(position)))
    }

    /**
     * Opens the add dialog for the selected day, passing the date in the arguments under arg_date.
     */
    private fun showAddTodoDialog() {
        val currentDate = DateUtils.startOfDay(selectedDate)
        val fragment = AddTodoDialogFragment().apply {
            val args = Bundle()
            args.putLong("arg_date", currentDate)
            setArguments(args)
            this.onComplete = SetupFabAction(this@TodoFragment)
        }
        fragment.show(childFragmentManager, "AddTodoDialogFragment")
    }

    fun showEditTodoDialog(instance: TodoWithInstance) {
        val currentDate = DateUtils.startOfDay(selectedDate)
        val fragment = AddTodoDialogFragment().apply {
            val args = Bundle()
            args.putLong("arg_date", currentDate)
            // The series id under arg_series_id tells the dialog which task series to load.
            args.putLong("arg_series_id", instance.series.id)
            setArguments(args)
            this.onComplete = SetupFabAction(this@TodoFragment)
        }
        fragment.show(childFragmentManager, "AddTodoDialogFragment")
    }

    /**
     * Past days cannot be deleted. Repeating tasks offer a choice between deleting the whole
     * series and deleting from this day on, and other tasks get a simple confirmation.
     */
    fun showDeleteConfirmDialog(instance: TodoWithInstance) {
        val currentDate = DateUtils.startOfDay(selectedDate)
        val today = DateUtils.today()

        // Example: a selected day one day before today is rejected with a toast and no dialog
        // opens; today and later days pass.
        if (DateUtils.startOfDay(currentDate) < today) {
            Toast.makeText(requireContext(), "历史任务不能删除", Toast.LENGTH_SHORT).show()
            return
        }

        // A non-empty repeatDays string marks a repeating series.
        if (instance.series.repeatDays.length > 0) {
            AlertDialog.Builder(requireContext())
                .setTitle("删除重复任务")
                .setMessage("请选择删除范围")
                .setNeutralButton("全局", TodoDeleteClickListener(this, instance, 2))
                .setPositiveButton("此后", TodoDeleteClickListener(this, instance, 3))
                .setNegativeButton("取消", null)
                .show()
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle("删除任务")
                .setMessage("确定要删除这个任务吗？")
                .setPositiveButton("确定", TodoDeleteClickListener(this, instance, 4))
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * The repository delete finishes before refreshTasks reloads the visible tab; since
     * refreshTasks touches views, callers must run this in a coroutine on the main thread.
     */
    suspend fun deleteSeriesInstance(instance: TodoWithInstance) {
        todoRepository.deleteSeries(instance.series.id)
        refreshTasks()
    }

    suspend fun deleteFromDateInstance(instance: TodoWithInstance) {
        // Removes the series from selectedDate onward rather than the whole series.
        todoRepository.deleteFromDate(instance.series.id, selectedDate)
        refreshTasks()
    }

    suspend fun deleteSeriesInstanceAll(instance: TodoWithInstance) {
        todoRepository.deleteSeries(instance.series.id)
        refreshTasks()
    }

    private fun playCheckCompleteSound() {
        val context = requireContext()
        try {
            // Uses the application context and the system's default notification sound;
            // MediaPlayer.create returns null when it cannot prepare the sound, and the safe calls
            // then skip playback.
            val player = MediaPlayer.create(context.applicationContext, Settings.System.DEFAULT_NOTIFICATION_URI)
            player?.setOnCompletionListener(MusicCompletionListener())
            player?.start()
        } catch (e: Exception) {
            // Failures are only logged, so checking a task still works when the sound cannot play.
            Log.e("SoundUtils", "播放完成音效失败", e)
        }
    }

    companion object {
        /**
         * Converts dp to pixels with the system display density and truncates; at density 2.75,
         * dp(4) = 11 and dp(8) = 22.
         */
        fun dp(v: Int): Int = (v * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

        /**
         * Re-binds the card at the quadrant's grid position and shows either the list or the
         * placeholder; returns quietly if the grid has no child there.
         */
        private fun updateQuadrantEmptyState(fragment: TodoFragment, quadrant: Int, isEmpty: Boolean) {
            val selfBinding = fragment.binding
            val quadrantView = (selfBinding.glQuadrantContainer as android.widget.GridLayout).getChildAt(quadrant)
            val binding = quadrantView?.let { ItemQuadrantCardBinding.bind(it) } ?: return
            val recyclerView = binding.rvQuadrantTasks
            val emptyText = binding.tvQuadrantEmpty
            if (isEmpty) {
                emptyText.setText("暂无任务")
                emptyText.setVisibility(View.VISIBLE)
                recyclerView.setVisibility(View.GONE)
            } else {
                recyclerView.setVisibility(View.VISIBLE)
                emptyText.setVisibility(View.GONE)
            }
        }
    }
}
