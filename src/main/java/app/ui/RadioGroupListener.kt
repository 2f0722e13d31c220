/*
 * Checked-change listener with two modes chosen by kind. Kind 0 makes a list of RadioButtons
 * mutually exclusive, and any other kind forwards a CardViewHolder's toggle to
 * ConfigurableListAdapter.onToggle.
 */
package app.ui

import android.widget.CompoundButton
import android.widget.RadioButton

class RadioGroupListener(val kind: Int, val owner: Any, val item: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> {
                val radioButtons = owner as List<RadioButton>
                val selected = item as RadioButton
                // Only a check clears the others. Setting other.isChecked to false fires this
                // listener again with isChecked false, which stops here.
                if (isChecked) {
                    for (other in radioButtons) {
                        if (other != selected) other.isChecked = false
                    }
                }
            }
            else -> {
                val adapter = owner as ConfigurableListAdapter
                val holder = item as CardViewHolder
                val callback = adapter.onToggle
                // Nothing happens when onToggle is null. The position is read at click time and
                // can be NO_POSITION (-1) while the holder is being removed.
                if (callback != null) {
                    callback.invoke(holder.bindingAdapterPosition, isChecked)
                }
            }
        }
    }
}
