/*
 * Row holder for SectionAdapter whose item view is the root of b, cast to LinearLayout.
 */
package app.zalvebex

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.BlacklistReminderDao

class LinearViewHolder(
    val parent: SectionAdapter,
    val b: BlacklistReminderDao
) : RecyclerView.ViewHolder(b.root as LinearLayout)
