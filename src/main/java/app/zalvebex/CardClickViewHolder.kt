package app.zalvebex

import androidx.appcompat.widget.w_2
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class CardClickViewHolder(
    adapter: CardAdapter,
    val binding: w_2
) : RecyclerView.ViewHolder(binding.b as CardView) {

    /**
     * The listener is set once per holder and reads its position at click time, so it stays right
     * after rows move.
     */
    init {
        (binding.b as CardView).setOnClickListener(ClickHandler(1, this, adapter))
    }

}
