/*
 * Checks length only: five characters give the localized error string, six or more give null, and
 * the content is never checked.
 */
package app.lockdown

import android.content.Context
import com.landevia.todo.R

/** Password rule for accounts and study rooms: at least 6 characters; returns the error text or null. */
object PasswordValidator {
    fun validate(context: Context, password: String): String? =
        if (password.length < 6) context.getString(R.string.password_too_short) else null
}
