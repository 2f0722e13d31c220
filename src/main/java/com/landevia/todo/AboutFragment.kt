/*
 * Shows the about screen: it inflates a view binding, shows the installed version with a "V"
 * prefix, and gives each row its own AboutClickListener code. It then asks the server whether a
 * newer version exists. The check runs on the IO dispatcher inside the view lifecycle scope. Its
 * result sets the status text, and it sets downloadUrl only when an update with a non-blank URL is
 * reported; only then is the status clickable.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.databinding.FragmentAboutBinding
import com.landevia.todo.legal.LegalDocumentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.AboutClickListener

/**
 * 关于页：条款入口、版本、联系邮箱、官网。
 */
class AboutFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the view tree is not held after the
     * view is destroyed.
     */
    private var binding: FragmentAboutBinding? = null
    /**
     * Reset to null on every onViewCreated and filled only by an update reply that carries a
     * non-blank URL.
     */
    var downloadUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentAboutBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val ZERO = 0
        private const val FALLBACK_VERSION = "1.05"

        @JvmStatic
        fun startLegalDocument(owner: AboutFragment, assetPath: String, titleRes: Int) {
            owner.startActivity(
                LegalDocumentActivity.intent(
                    owner.requireContext(),
                    assetPath,
                    owner.getString(titleRes),
                ),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener(AboutClickListener(this, 0))
        // Falls back to "1.05" if the lookup throws; the !! still throws if versionName itself is
        // null.
        val versionName = try {
            requireContext().packageManager.getPackageInfo(requireContext().packageName, ZERO).versionName
        } catch (_: Exception) {
            FALLBACK_VERSION
        }!!
        // Adds the prefix only when missing, e.g. "1.05" becomes "V1.05" while "V2.0" stays as it
        // is.
        binding!!.tvVersion.text = if (versionName.startsWith("V")) versionName else "V$versionName"

        binding!!.rowPrivacyPolicy.setOnClickListener(AboutClickListener(this, 4))
        binding!!.rowPrivacySummary.setOnClickListener(AboutClickListener(this, 6))
        binding!!.rowThirdParty.setOnClickListener(AboutClickListener(this, 5))
        binding!!.rowUserAgreement.setOnClickListener(AboutClickListener(this, 3))
        binding!!.tvContactEmail.setOnClickListener(AboutClickListener(this, 2))
        binding!!.tvOfficialWebsite.setOnClickListener(AboutClickListener(this, 1))
        binding!!.tvVersionStatus.setOnClickListener(AboutClickListener(this, 7))

        // The status shows "checking" and stays unclickable until a reply gives a usable URL.
        downloadUrl = null
        binding!!.tvVersionStatus.text = getString(R.string.about_version_checking)
        binding!!.tvVersionStatus.isClickable = false
        binding!!.tvVersionStatus.isFocusable = false

        val currentVersion = versionName
        viewLifecycleOwner.lifecycleScope.launch {
            // 查询服务器上的最新版本，失败时为 null
            val response = withContext(Dispatchers.IO) {
                try {
                    // Any exception, such as a network failure, becomes null and is shown as a
                    // failed check.
                    RetrofitClient.versionApi.check(5, currentVersion)
                } catch (e: Exception) {
                    null
                }
            }
            // The fragment may have been detached while the request ran; UI updates are skipped
            // then.
            if (!isAdded) return@launch
            if (response != null && response.isSuccess) {
                val data = response.data
                if (data == null) {
                    binding!!.tvVersionStatus.text = getString(R.string.about_version_check_failed)
                } else if (!data.hasUpdate) {
                    binding!!.tvVersionStatus.text = getString(R.string.about_version_up_to_date)
                } else {
                    // A missing or blank version name falls back to a fixed label.
                    val label = data.versionName?.takeIf { it.isNotBlank() } ?: "新版本"
                    binding!!.tvVersionStatus.text = getString(R.string.about_version_tap_to_update, label)
                    downloadUrl = data.downloadUrl?.takeIf { it.isNotBlank() }
                    // With an update but no URL, the text still offers the update, but the status
                    // cannot be tapped.
                    binding!!.tvVersionStatus.isClickable = downloadUrl != null
                    binding!!.tvVersionStatus.isFocusable = downloadUrl != null
                }
            } else {
                binding!!.tvVersionStatus.text = getString(R.string.about_version_check_failed)
            }
        }
    }
}
