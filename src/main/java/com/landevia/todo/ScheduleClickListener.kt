package com.landevia.todo

import android.view.View

/**
 * action 0 and 1 handle navigation-style clicks; any other value starts the add-schedule routine.
 */
class ScheduleClickListener(
    val fragment: ScheduleFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val fragment = fragment
                val ctx = fragment.requireContext()
                com.bumptech.glide.c_2.p0(ctx)
            }
            1 -> {
                val fragment = fragment
                com.bumptech.glide.c_2.u(fragment).m()
            }
            else -> {
                val fragment = fragment
                // The add-schedule dialog runs as a routine tied to the fragment's scope rather
                // than directly in the click.
                q4.w1_2.p(
                    t5.c0_2.t(fragment),
                    null,
                    null,
                    ShowAddScheduleDialogRoutine(fragment),
                    3
                )
            }
        }
    }
}
