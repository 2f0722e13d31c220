/*
 * Clickable text span that opens a bundled legal HTML page in LegalDocumentActivity, started from
 * the given LoginActivity. It draws itself as underlined text in linkColor.
 */
package app.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.landevia.todo.legal.LegalDocumentActivity
import com.landevia.todo.LoginActivity
import com.landevia.todo.R

class LegalLinkSpan(
    val activity: LoginActivity,
    val linkColor: Int,
    val type: Int // 0 for agreement, otherwise privacy
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Type 0 opens the user agreement and every other value opens the privacy policy, each
        // with its own localized title string.
        if (type == 0) {
            activity.startActivity(LegalDocumentActivity.intent(
                activity,
                "legal/user_agreement.html",
                activity.getString(R.string.legal_user_agreement_title)
            ))
        } else {
            activity.startActivity(LegalDocumentActivity.intent(
                activity,
                "legal/privacy_policy.html",
                activity.getString(R.string.legal_privacy_policy_title)
            ))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Both branches style the text the same way, so type only decides which document opens.
        if (type == 0) {
            ds.isUnderlineText = true
            ds.color = linkColor
        } else {
            ds.isUnderlineText = true
            ds.color = linkColor
        }
    }
}
