package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemInvitationBinding

class InvitationViewHolder(val binding: ItemInvitationBinding) : RecyclerView.ViewHolder(binding.root)
