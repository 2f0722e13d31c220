package app.zalvebex

import android.widget.FrameLayout
import androidx.appcompat.widget.w_2
import androidx.recyclerview.widget.RecyclerView

class TodoItemViewHolder(val binding: w_2) : RecyclerView.ViewHolder(binding.b as FrameLayout)
