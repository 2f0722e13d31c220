/*
 * Holds a header row's BaseViewHolder, using its rootView as the item view.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.layout.BaseViewHolder

class HeaderViewHolder(val binding: BaseViewHolder) : RecyclerView.ViewHolder(binding.rootView)
