/*
 * Dialog click handler that ignores which button was pressed and always calls performRemake on the
 * challenge fragment. It passes the ongoing state's season id and the chosen check-in day's date.
 */
package com.landevia.todo

import android.content.DialogInterface
import app.ui.model.Ongoing
import com.landevia.todo.model.CheckinDayState

class ChallengeRemakeListener(
    val challengeFragment: ChallengeCardFragment,
    val state: Ongoing,
    val day: CheckinDayState,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        val challengeFragment = challengeFragment
        val state = state
        val day = day
        val id = state.season.id
        val date = day.date
        challengeFragment.performRemake(id, date)
    }
}
