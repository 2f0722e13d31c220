/*
 * Handles clicks in the focus preset edit dialog. On save, it checks each form field in turn,
 * stopping at the first bad one and marking it with an error. Next it turns the selected options
 * into minutes and loop counts and builds a FocusPresetEntity. It then passes the entity to the
 * fragment's save callback and closes the dialog. The pin toggle only changes the fragment's
 * pinToHome flag, and a later save reads that flag.
 */
package app.ui

import android.view.View

import com.landevia.todo.model.FocusPresetEntity

/** Action 0 saves the preset, action 1 closes the dialog, any other action toggles pinning. */
class FocusPresetClickListener(val owner: FocusPresetEditFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val self = owner
        with(self) {
            when (action) {
                0 -> {
                    // Throws if the fragment's view binding is already gone, for example after its
                    // view was destroyed.
                    val b = binding!!
                    // 校验预设名称
                    val presetName = b.nameInput.text.toString().trim()
                    // An invalid field leaves the dialog open; the error shows on that field and
                    // nothing is saved.
                    if (presetName.isEmpty()) {
                        b.nameInput.error = "请输入预设名称"
                        return
                    }

                    // 校验专注时间
                    if (b.rbCustomDuration.isChecked) {
                        // Duration is checked only when the custom option is selected; the range
                        // is 1 to 120 inclusive, so "0", "121" and non-numbers are rejected.
                        val durationText = b.durationInput.text.toString()
                        val duration = durationText.toIntOrNull()
                        if (duration == null || duration < 1 || duration > 120) {
                            b.durationInput.error = "请输入1-120的整数"
                            return
                        }
                    }

                    // 校验循环次数
                    val loopCountText = b.loopCountInput.text.toString()
                    // An empty or non-numeric field becomes 1 and so passes, while "0" or "51" is
                    // rejected.
                    val loopCount = loopCountText.toIntOrNull() ?: 1
                    if (loopCount < 1 || loopCount > 50) {
                        b.loopCountInput.error = "请输入1-50的整数"
                        return
                    }

                    // 校验休息间隔
                    if (loopCount > 1 && b.rbCustomRest.isChecked) {
                        val restText = b.restIntervalInput.text.toString()
                        val rest = restText.toIntOrNull()
                        if (rest == null || rest < 1 || rest > 120) {
                            b.restIntervalInput.error = "请输入1-120的整数"
                            return
                        }
                    }

                    // 构建预设对象
                    val focusDuration = when {
                        // Example: the long option gives 45. If neither fixed option is checked,
                        // the typed value is used, or 25 if it does not parse.
                        b.defaultDurationCheck.isChecked -> 25
                        b.longDurationCheck.isChecked -> 45
                        else -> b.durationInput.text.toString().toIntOrNull()
                            ?: 25
                    }

                    // With a single loop there is no rest, so the interval is 0. With loopCount 3
                    // and the default rest option, it is 5.
                    val restInterval = if (loopCount <= 1) 0 else when {
                        b.defaultRestCheck.isChecked -> 5
                        b.longRestCheck.isChecked -> 15
                        else -> b.restIntervalInput.text.toString().toIntOrNull()
                            ?: 5
                    }

                    // showOnHome is taken from pinToHome.
                    val restWhitelist = b.rbRestWhitelist.isChecked
                    val pinned = pinToHome

                    // In edit mode with a loaded preset, the new values are written onto a copy of
                    // that preset; otherwise a fresh entity is built from the form.
                    val preset = if (editMode && owner.preset != null) {
                        owner.preset!!.copy(
                            name = presetName,
                            focusDuration = focusDuration,
                            loopCount = loopCount,
                            restInterval = restInterval,
                            restPermissionWhitelist = restWhitelist,
                            showOnHome = pinned
                        )
                    } else {
                        FocusPresetEntity(
                            name = presetName,
                            focusDuration = focusDuration,
                            loopCount = loopCount,
                            restInterval = restInterval,
                            restPermissionWhitelist = restWhitelist,
                            showOnHome = pinned
                        )
                    }

                    // 保存
                    onSaveCallback?.invoke(preset)

                    dismiss()
                }
                1 -> dismiss()
                else -> {
                    // 切换固定状态
                    pinToHome = !pinToHome
                    // Keeps the toggle button in step with the flag that the next save will read.
                    binding!!.pinToHomeButton.isChecked = pinToHome
                }
            }
        }
    }
}
