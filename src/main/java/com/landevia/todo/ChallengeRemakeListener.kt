package com.landevia.todo

import android.content.DialogInterface
import challenge.ChallengeCardState
import com.landevia.todo.model.CheckinDayState

/**
 * Confirming the dialog starts the remake routine for the season id and the date of the chosen
 * check-in day.
 */
class ChallengeRemakeListener(
    val challengeFragment: ChallengeCardFragment,
    val state: ChallengeCardState,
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
        q4.w1_2.p(
            t5.c0_2.t(challengeFragment),
            null,
            null,
            ChallengeRemakeRoutine(challengeFragment, id, date),
            3
        )
    }
}
