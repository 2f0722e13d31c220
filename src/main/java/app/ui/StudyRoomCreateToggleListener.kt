/*
 * Reacts to three switches on the study-room creation form, chosen by mode. Mode 0 controls the
 * password field, 1 the daily-minutes field, and any other value the max-members field. Each shows
 * its field when checked and hides it when unchecked; typed values are left in place. binding!!
 * throws if the fragment's view is gone when the switch fires.
 */
package app.ui

import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.landevia.todo.R
import com.landevia.todo.StudyRoomCreateFragment

class StudyRoomCreateToggleListener(
    val fragment: StudyRoomCreateFragment,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(b: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                (fragment.binding!!.layoutPassword as TextInputLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
                // When shown, the password is typed as plain text without suggestions, and
                // clearing the transformation method keeps it from being masked.
                if (isChecked) {
                    (fragment.binding!!.etPassword as TextInputEditText).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    (fragment.binding!!.etPassword as TextInputEditText).transformationMethod = null
                    // The format hint is added only when roomId is null; with a roomId set, the
                    // helper text is not set here.
                    if (fragment.roomId == null) {
                        (fragment.binding!!.layoutPassword as TextInputLayout).helperText =
                            fragment.getString(R.string.study_room_password_format_hint)
                    }
                }
            }
            1 -> (fragment.binding!!.layoutDailyMinutes as TextInputLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
            else -> {
                (fragment.binding!!.layoutMaxMembers as TextInputLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
                // Fills in 50 only when the field is empty or blank, so a number already typed
                // survives toggling off and on.
                if (isChecked && (fragment.binding!!.etMaxMembers as TextInputEditText).getText().isNullOrBlank() == true)
                    (fragment.binding!!.etMaxMembers as TextInputEditText).setText("50")
            }
        }
    }
}
