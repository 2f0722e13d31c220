/*
 * Keeps the login and register terms checkboxes in step: kind 0 copies a change onto the register
 * box, other kinds onto the login box.
 */
package app.ui

import android.widget.CompoundButton
import com.landevia.todo.LoginActivity

// Mirrors one checkbox onto the other; the flag keeps the mirrored change from bouncing back.
class LoginCheckSync(val activity: LoginActivity, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (kind == 0) {
            if (!activity.termsAccepted) {
                activity.termsAccepted = true
                activity.binding.cbTermsRegister.isChecked = isChecked
                // Resetting termsAccepted to false re-arms the guard, so it stays true only during
                // the mirrored setChecked call.
                activity.termsAccepted = false
            }
        } else {
            if (!activity.termsAccepted) {
                activity.termsAccepted = true
                activity.binding.cbTermsLogin.isChecked = isChecked
                activity.termsAccepted = false
            }
        }
    }
}
