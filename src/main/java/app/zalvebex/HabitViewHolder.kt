/*
 * Holds one habit row's binding and wires its input. A long press on the card goes through
 * ItemLongClickListener2 with code 0, which looks up this holder's current position when pressed.
 * The button gets a ClickHandler with code 4.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHabitBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class HabitViewHolder(
    adapter: HabitAdapter,
    val binding: ItemHabitBinding
) : RecyclerView.ViewHolder(binding.card as MaterialCardView) {

    companion object {
        const val DEFAULT_TYPE = 0

        /**
         * Converts "H:MM" text to minutes, e.g. "1:30" gives 90; null, empty, non-numeric or not
         * exactly two parts gives 0.
         */
        fun parseMinutes(time: String?): Int {
            if (time.isNullOrEmpty()) return 0
            val parts = time.split(":")
            if (parts.size != 2) return 0
            val hours = parts[0].toIntOrNull() ?: return 0
            val mins = parts[1].toIntOrNull() ?: return 0
            return hours * 60 + mins
        }
    }

    init {
        (binding.card as MaterialCardView).setOnLongClickListener(
            ItemLongClickListener2(adapter, this, 0)
        )
        (binding.button as MaterialButton).setOnClickListener(
            ClickHandler(4, adapter, this)
        )
    }
}
