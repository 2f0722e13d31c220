/*
 * Wraps an ItemAppSelectorBinding row and routes root taps to ClickHandler branch 1, which reads
 * this holder's adapter position at tap time.
 */
package app.zalvebex

import com.landevia.todo.databinding.ItemAppSelectorBinding
import androidx.recyclerview.widget.RecyclerView

class CardClickViewHolder(
    adapter: AppSelectorAdapter,
    val binding: ItemAppSelectorBinding
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener(ClickHandler(1, this, adapter))
    }

}
