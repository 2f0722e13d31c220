/*
 * Routes clicks on the home screen's cards to one behaviour, chosen by the action number given at
 * construction, and every branch acts on the owning HomeFragment. Action 0 reads a token on the IO
 * dispatcher inside the fragment's lifecycle scope, then updates the login card back on that
 * scope's dispatcher. Actions 1 to 4 navigate with shared nav options. Action 5 starts
 * LockActivity with the selected preset, and in some modes it first checks the overlay permission.
 * Any other action opens the statistics editor, whose result is written back through
 * homeViewModel.
 */
package com.landevia.todo

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.dialog.StatisticsEditDialog
import com.landevia.todo.model.StatisticsType
import app.dialog.PermissionGuideDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The action number is fixed for the instance's life, and any value outside 0 to 5 falls through
 * to the statistics editor.
 */
class HomeClickListener(private val fragment: HomeFragment, private val action: Int) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            when (action) {
                // action 0: "未登录"卡片，在协程中检查登录状态
                0 -> {
                    // The context is taken before the coroutine starts, while the fragment is
                    // attached; requireContext throws if it is not.
                    val context = fragment.requireContext()
                    fragment.lifecycleScope.launch {
                        // The token lookup runs on the IO dispatcher and then returns to the
                        // lifecycle scope's main-thread dispatcher, so the view changes below run
                        // on the main thread.
                        val jwtToken = withContext(Dispatchers.IO) {
                            com.landevia.todo.auth.AuthManager.getInstance(context).getValidAccessToken()
                        }
                        // A null or empty token ends the coroutine with no change to the card.
                        if (!jwtToken.isNullOrEmpty()) {
                            // 已登录但 Fragment 未及时接收到 LiveData 通知时填充用户名
                            val username = com.landevia.todo.auth.AuthManager.getInstance(context).userFlow.first()?.let { it.nickname ?: it.phone }
                            if (!username.isNullOrEmpty()) fragment.binding.loginCard.username.text = username
                            // 若用户名已从 DataStore 获取，则清除加载指示
                            if (!username.isNullOrEmpty()) {
                                // Once a name is shown, the card stops taking clicks and the
                                // spinner is removed from the layout.
                                fragment.binding.loginCard.card.isClickable = false
                                fragment.binding.loginCard.loadingIndicator.visibility = View.GONE
                                // The dots container stays in the layout either way; it is made
                                // invisible through alpha when it has no children and fully opaque
                                // otherwise.
                                if (fragment.binding.loginCard.loadingDotsContainer.childCount == 0) {
                                    fragment.binding.loginCard.loadingDotsContainer.alpha = 0f
                                } else {
                                    fragment.binding.loginCard.loadingDotsContainer.alpha = 1f
                                }
                            }
                            // The refresh runs whenever a token exists, even if no name was found.
                            fragment.homeViewModel.refreshStudyRoomStatus()
                        }
                    }
                }
                // action 1: 导航到模式选择页
                1 ->
                    fragment.findNavController().navigate(R.id.nav_mode_selection, null, navigation.NavOptionsFactory.defaultNavOptions())
                // action 2: 导航到计划页
                2 ->
                    fragment.findNavController().navigate(R.id.nav_schedule, null, navigation.NavOptionsFactory.defaultNavOptions())
                // action 3: 导航到专注项列表
                3 ->
                    fragment.findNavController().navigate(R.id.nav_focus_preset, null, navigation.NavOptionsFactory.defaultNavOptions())
                // action 4: 导航到专注项列表
                4 ->
                    fragment.findNavController().navigate(R.id.nav_focus_preset, null, navigation.NavOptionsFactory.defaultNavOptions())
                // action 5: 个人专注项卡片，启动 LockActivity
                5 -> {
                    val preset = fragment.focusPreset
                    // Without a selected preset there is nothing to lock on, so only a toast is
                    // shown.
                    if (preset == null) {
                        Toast.makeText(fragment.requireContext(), "请先选择要显示的专注项", Toast.LENGTH_SHORT).show()
                    } else {
                        val ctx = fragment.requireContext()
                        // The mode defaults to 0 when it was never stored, and only modes 1 and 2
                        // need the overlay permission.
                        val mode = ctx.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE).getInt("current_mode", 0)

                        // 模式 1 或 2 且未授予悬浮窗权限时，显示权限引导弹窗
                        if (mode == 1 || mode == 2) {
                            // Without the overlay permission the guide is shown and onClick
                            // returns, so LockActivity does not start on this click.
                            if (!Settings.canDrawOverlays(fragment.requireContext())) {
                                val guideDialog = PermissionGuideDialogFragment()
                                // No dismiss callback is attached, so closing the guide does not
                                // retry the launch and the user must tap the card again.
                                guideDialog.onDismissCallback = null
                                guideDialog.show(fragment.parentFragmentManager, "PermissionGuideDialog")
                                return
                            }
                        }
                        val intent = Intent(fragment.requireContext(), LockActivity::class.java).apply {
                            // LockActivity has to read the preset back under this same key.
                            putExtra("extra_focus_preset", preset)
                        }
                        fragment.startActivity(intent)
                    }
                }
                // 其余 action: 统计卡片上的编辑按钮，打开统计编辑弹窗
                else -> {
                    val dlg = StatisticsEditDialog()
                    // A null current value falls back to the default list.
                    val currentTypes = fragment.homeViewModel.selectedStatistics.value ?: StatisticsType.defaultStatisticsTypes()
                    val allTypes = StatisticsType.values().toList()

                    // 仅保留仍在 StatisticsType 枚举中的类型
                    val validCurrentTypes = currentTypes.filter { it in allTypes }

                    // 若当前选中项不足 4 项，从默认值中补充（排除已选中的）
                    val defaultTypes = StatisticsType.defaultStatisticsTypes()
                    // Example: with 2 valid current types, needCount is 2, so the first two
                    // defaults that are not already chosen are added.
                    val needCount = 4 - validCurrentTypes.size
                    val candidates = defaultTypes.filter { it !in validCurrentTypes }.take(needCount)
                    // The final take(4) caps the list at four. With 2 current types and only 1
                    // unused default, the dialog gets 3 types.
                    val resolvedTypes = (validCurrentTypes + candidates).take(4)

                    // The offered list and the initial checked set come from the same resolved
                    // types, so every offered type starts out checked.
                    dlg.statisticsTypes = resolvedTypes
                    dlg.selectedTypes = resolvedTypes.toMutableSet()

                    // 当用户通过弹窗更改选择时，保存选择
                    dlg.onSelectionChanged = { selectedTypes ->
                        fragment.homeViewModel.setStatisticsTypes(selectedTypes)
                    }

                    // The onSelectionChanged callback set above is the only path by which the
                    // dialog's choice reaches homeViewModel.
                    dlg.show(fragment.parentFragmentManager, "StatisticsEditDialog")
                }
            }
        }
    }
