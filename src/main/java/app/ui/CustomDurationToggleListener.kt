/*
 * Listens to a radio group and, on each checked-change, sets one custom-input layout of the owner
 * fragment's binding to visible or gone, depending on whether the checked id is the custom option.
 */
package app.ui

import android.view.View
import android.widget.RadioGroup
import com.landevia.todo.R

// Shows the custom input only while its radio button is checked; mode 0 handles duration, others rest.
class CustomDurationToggleListener(
    val owner: FocusPresetEditFragment,
    val mode: Int
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (mode) {
            0 -> {
                if (checkedId == R.id.rb_custom_duration) {
                    owner.binding!!.customDurationLayout.visibility = View.VISIBLE
                } else {
                    // GONE also frees the layout's space. The binding must be non-null whenever
                    // this fires, because `!!` throws if it is null.
                    owner.binding!!.customDurationLayout.visibility = View.GONE
                }
            }
            else -> {
                if (checkedId == R.id.rb_custom_rest) {
                    owner.binding!!.customRestLayout.visibility = View.VISIBLE
                } else {
                    owner.binding!!.customRestLayout.visibility = View.GONE
                }
            }
        }
    }
}
