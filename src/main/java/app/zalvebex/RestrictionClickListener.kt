/*
 * Handles taps on restriction rows: type 0 calls the optional onAppClick, and any other type calls
 * onRemoveClick with the bound app.
 */
package app.zalvebex

import android.view.View
import com.landevia.todo.model.AppRestrictionEntity

class RestrictionClickListener(
    val adapter: RestrictionAppAdapter,
    val app: AppRestrictionEntity,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (type != 0) {
            adapter.onRemoveClick(app)
        } else {
            adapter.onAppClick?.invoke(app)
        }
    }
}
