/*
 * Handles clicks for two unrelated screens through one listener class, chosen by which constructor
 * built it. The constructor records a `type` code and stores the related objects in the untyped
 * `source` and `target` fields. `onClick` branches on that code and casts those fields back to
 * their real classes. Either the click leaves the dialog and may navigate to another page, or it
 * switches one day in a repeat-days dialog on or off.
 */
package app.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.dialog.RepeatDaysDialog
import com.landevia.todo.R
import navigation.NavOptionsFactory
import com.landevia.todo.auth.AuthManager

// Type 0 opens the membership page from the freemium dialog, type 1 toggles a day button.
class ActionClickListener : View.OnClickListener {
    /**
     * Set only by the constructors, to 0 or 1; `onClick` treats every value other than 0 like 1.
     */
    val type: Int
    /**
     * The casts in `onClick` depend on each constructor pairing `type` with these exact classes.
     */
    val source: Any
    val target: Any
    val value: Int

    constructor(dialog: AlertDialog, fragment: Fragment, destinationId: Int) {
        type = 0
        source = dialog
        target = fragment
        value = destinationId
    }

    constructor(dialog: RepeatDaysDialog, day: Int, button: TextView) {
        type = 1
        source = dialog
        value = day
        target = button
    }

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val dialog = source as AlertDialog
                val fragment = target as Fragment
                // The dialog closes before the login check, so it is gone whether or not
                // navigation follows.
                dialog.dismiss()
                // A null current user means nobody is logged in, so a login prompt is shown
                // instead of navigating.
                if (AuthManager.getInstance(fragment.requireContext()).userFlow.value == null) {
                    Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                } else {
                    // If the nav host cannot be found or `value` is not a known destination, the
                    // exception is caught and a toast shows instead.
                    try {
                        val activity = fragment.requireActivity()
                        Navigation.findNavController(activity, R.id.tab_content_nav_host)
                            .navigate(value, null, NavOptionsFactory.defaultNavOptions())
                    } catch (e: Exception) {
                        Toast.makeText(fragment.requireContext(), "无法打开会员页", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                val dialog = source as RepeatDaysDialog
                val button = target as TextView
                // Flips whether `value` is in the dialog's selected days and updates the button to
                // match; for example, clicking day 3 while it is selected removes it and unselects
                // the button.
                val selected = dialog.selectedDays.contains(value)
                val days = dialog.selectedDays
                if (selected) {
                    days.remove(value)
                    dialog.updateDayView(button, false)
                } else {
                    days.add(value)
                    dialog.updateDayView(button, true)
                }
            }
        }
    }
}
