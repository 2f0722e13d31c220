/*
 * Validates the study room form when the toolbar's save item is tapped and, if every check passes
 * and no save is running, hands the cleaned values to the fragment's submit. The checks run in a
 * fixed order and stop at the first failure, which is shown through showValidationError: name,
 * intro, modes, password, daily minutes, then member limit. The same listener serves both creating
 * and editing; isEdit changes only the password rule and is forwarded to submit.
 */
package com.landevia.todo

import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import membership.StatusChecker
import app.lockdown.PasswordValidator

class StudyRoomCreateSaveListener(
    val fragment: StudyRoomCreateFragment,
    val isEdit: Boolean
) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = with(fragment) {
        if (item.itemId == R.id.action_save) {
            // The flag is read, but its value is not used here
            arguments?.getBoolean("eligibilityVerified", false)
            // The binding is asserted non-null, so the save item must only be handled while the
            // view exists.
            binding!!.run {
                val name = etName.text?.toString()?.trim().orEmpty()
                when {
                    name.isEmpty() -> showValidationError(getString(R.string.study_room_name_empty))
                    // Lengths here are String.length, counted in UTF-16 units after trimming; the
                    // name allows 1 to 20 and the intro 1 to 30.
                    name.length > 20 ->
                        showValidationError(getString(R.string.study_room_name_too_long))
                    else -> {
                        val intro = etIntro.text?.toString()?.trim().orEmpty()
                        when {
                            intro.isEmpty() -> showValidationError(getString(R.string.study_room_intro_empty))
                            intro.length > 30 ->
                                showValidationError(getString(R.string.study_room_intro_too_long))
                            else -> {
                                val modeCheckBoxes = listOf(
                                    cbModeOpen.isChecked,
                                    cbModeSelf.isChecked,
                                    cbModeImmersive.isChecked
                                )
                                when {
                                    // At least one of the three mode boxes must be checked, though
                                    // which ones are checked is not passed to submit here.
                                    modeCheckBoxes.count { it } == 0 -> showValidationError(getString(R.string.study_room_mode_required))
                                    else -> {
                                        if (switchPassword.isChecked) {
                                            // The password is not trimmed, so spaces count toward
                                            // it, but a password made only of whitespace is
                                            // treated as blank.
                                            val password = etPassword.text?.toString().orEmpty()
                                            // A blank password is allowed only when editing a room
                                            // whose passwordRequired is true: isEdit=true,
                                            // passwordRequired=true and password="" skip both
                                            // checks, while creating with a blank password fails
                                            // with the required message. Any non-blank password
                                            // goes through PasswordValidator, whose non-null
                                            // result becomes the error text.
                                            if (!isEdit || !passwordRequired || !password.isBlank()) {
                                                if (password.isBlank()) {
                                                    showValidationError(getString(R.string.study_room_password_required))
                                                    return@with true
                                                }
                                                val passwordError = PasswordValidator.validate(requireContext(), password)
                                                if (passwordError != null) {
                                                    showValidationError(passwordError)
                                                    return@with true
                                                }
                                            }
                                        }
                                        val dailyMinutes = if (switchDaily.isChecked) {
                                            val value = etDailyMinutes.text?.toString()?.trim().orEmpty()
                                            // Order matters: 0 gets its own zero message before
                                            // the general lower bound, so only negatives reach the
                                            // minutes < 1 branch. Examples: "90" gives 90, "0" the
                                            // zero message, "-5" the invalid message, "1441" the
                                            // too-large message, and text that is not an Int,
                                            // including values beyond Int range, the invalid
                                            // message.
                                            when {
                                                value.isEmpty() -> {
                                                    showValidationError(getString(R.string.study_room_daily_minutes_empty))
                                                    null
                                                }
                                                else -> {
                                                    val minutes = value.toIntOrNull()
                                                    when {
                                                        minutes == null -> {
                                                            showValidationError(getString(R.string.study_room_daily_minutes_invalid))
                                                            null
                                                        }
                                                        minutes == 0 -> {
                                                            showValidationError(getString(R.string.study_room_daily_minutes_zero))
                                                            null
                                                        }
                                                        minutes > 1440 -> {
                                                            showValidationError(getString(R.string.study_room_daily_minutes_too_large))
                                                            null
                                                        }
                                                        minutes < 1 -> {
                                                            showValidationError(getString(R.string.study_room_daily_minutes_invalid))
                                                            null
                                                        }
                                                        else -> minutes
                                                    }
                                                }
                                            }
                                        } else {
                                            null
                                        }
                                        // A null result means a failed check only when the switch
                                        // is on; with the switch off, null is passed to submit as
                                        // no daily target.
                                        if (dailyMinutes == null && switchDaily.isChecked) {
                                            return@with true
                                        }
                                        val maxMembers = if (switchCustomLimit.isChecked) {
                                            // Members may set up to 1000 and others up to 300; the
                                            // lower bound is 2 for both.
                                            val limit = if (StatusChecker.isMember(requireContext())) 1000 else 300
                                            val value = etMaxMembers.text?.toString()?.trim().orEmpty()
                                            when {
                                                value.isEmpty() -> {
                                                    showValidationError(getString(R.string.study_room_max_members_empty))
                                                    null
                                                }
                                                else -> {
                                                    val count = value.toIntOrNull()
                                                    if (count == null || count < 2 || count > limit) {
                                                        // A non-member who enters a number above 300 is told
                                                        // membership is needed instead of being given the
                                                        // range. For a non-member, 500 gives the membership
                                                        // message and 1 or "abc" the range message with 300;
                                                        // a member entering 1500 gets the range message with
                                                        // 1000.
                                                        val message = if (count != null && count > 300 && limit < 1000) {
                                                            fragment.getString(R.string.study_room_max_members_member_required)
                                                        } else {
                                                            fragment.getString(
                                                                R.string.study_room_max_members_invalid_fmt,
                                                                limit
                                                            )
                                                        }
                                                        showValidationError(message)
                                                        null
                                                    } else {
                                                        count
                                                    }
                                                }
                                            }
                                        } else {
                                            // With the custom limit off, the room gets 50 members.
                                            50
                                        }
                                        if (maxMembers == null) {
                                            return@with true
                                        }
                                        // While the fragment's previous save job is still active,
                                        // a toast is shown instead of a second submit.
                                        if (job?.isActive == true) {
                                            Toast.makeText(
                                                requireContext(),
                                                R.string.study_room_save_in_progress,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            submit(isEdit, name, intro, maxMembers, dailyMinutes)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The save item is reported as handled whether it saved, failed validation or was
            // blocked.
            return@with true
        }
        // Other menu items are left to other handlers.
        return@with false
    }
}
