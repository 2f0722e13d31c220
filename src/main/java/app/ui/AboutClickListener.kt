/*
 * Routes taps on the about screen to one action per listener instance, picked by the fixed kind
 * value given at construction. Kind 0 goes back in the navigation stack, and kinds 1 and 2 open a
 * web page or a mail composer through implicit intents. Kinds 3 to 6 show a bundled legal HTML
 * page through AboutFragment.startLegalDocument, and any other kind opens the fragment's download
 * URL, so one class serves every button on the screen.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.navigation.fragment.findNavController
import com.landevia.todo.AboutFragment
import com.landevia.todo.R

/**
 * Click listener for the about screen, chosen by [kind]:
 * - [kind] 0: navigation
 * - [kind] 1: opens the website
 * - [kind] 2: writes an e-mail to the contact address
 * - [kind] 3: user agreement
 * - [kind] 4: privacy policy
 * - [kind] 5: third-party sharing
 * - [kind] 6: privacy summary
 * - other: opens the download link of a new version, if any
 */
class AboutClickListener(
    val fragment: AboutFragment,
    val kind: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> {
                // Goes back to the previous destination of the fragment's navigation graph; the
                // Boolean that navigateUp returns is ignored.
                fragment.findNavController().navigateUp()
            }
            1 -> {
                val intent = android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://app-site.example")
                )
                fragment.startActivity(intent)
            }
            2 -> {
                // ACTION_SENDTO with a mailto: URI matches only apps that handle that scheme, and
                // the address comes from a string resource rather than being written here.
                val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO).apply {
                    data = android.net.Uri.parse("mailto:${fragment.getString(R.string.about_contact_email)}")
                }
                fragment.startActivity(intent)
            }
            3 -> {
                // Kinds 3 to 6 differ only in the asset path and the title resource passed to
                // startLegalDocument.
                AboutFragment.startLegalDocument(fragment, "legal/user_agreement.html", R.string.legal_user_agreement_title)
            }
            4 -> {
                AboutFragment.startLegalDocument(fragment, "legal/privacy_policy.html", R.string.legal_privacy_policy_title)
            }
            5 -> {
                AboutFragment.startLegalDocument(fragment, "legal/third_party_sharing.html", R.string.legal_third_party_sharing_title)

            }
            6 -> {
                AboutFragment.startLegalDocument(fragment, "legal/privacy_summary.html", R.string.legal_privacy_summary_title)
            }
            else -> {
                // Fallback for every kind outside 0 to 6, for example 7 or -1; when downloadUrl is
                // null the tap does nothing.
                fragment.downloadUrl?.let { url ->
                    val ctx = fragment.requireContext()
                    try {
                        // The intent is started from the Context rather than the fragment, and
                        // requireContext throws IllegalStateException if the fragment is not
                        // attached.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        // A failed start, such as a malformed URL or no app that accepts it, is
                        // only logged and nothing is shown to the user.
                        Log.e("VersionCheckHelper", "打开下载链接失败", e)
                    }

                }
            }
        }
    }
}
