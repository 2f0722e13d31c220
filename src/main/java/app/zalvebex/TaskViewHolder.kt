package app.zalvebex

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.DatabaseHolder

/**
 * Root view is the binding's lock, which also receives the long-press listener.
 */
class TaskViewHolder(val adapter: TaskAdapter, val binding: DatabaseHolder) : RecyclerView.ViewHolder(binding.lock as FrameLayout)
