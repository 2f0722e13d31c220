package app.zalvebex

import androidx.recyclerview.widget.DiffUtil

/** Diffs rows that are data classes: equal rows are the same entry with the same contents. */
object ItemDiffCallbacks : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
