/*
 * Displays a bundled HTML document from the app's assets in a WebView under a toolbar with a back
 * action. The asset path and the toolbar title come from intent extras, which the companion's
 * intent() builder fills. Missing extras fall back to the privacy policy page and a default title
 * string. The theme is applied before super.onCreate so that it affects the views created
 * afterwards.
 */
package com.landevia.todo.legal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.landevia.todo.R
import com.landevia.todo.databinding.ActivityLegalDocumentBinding
import com.landevia.todo.theme.ThemeAccentPalette as ThemeColorUtils

/**
 * 通用法务/说明文档查看页：从 assets 加载静态 HTML（隐私政策等）。
 */
class LegalDocumentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLegalDocumentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeColorUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityLegalDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val assetRelativePath = intent.getStringExtra(EXTRA_ASSET_PATH)
            ?: "legal/privacy_policy.html"
        val toolbarTitle = intent.getStringExtra(EXTRA_TITLE)
            ?: getString(R.string.legal_doc_default_title)

        binding.toolbar.title = toolbarTitle
        binding.toolbar.setNavigationOnClickListener { finish() }

        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.apply {
            // The asset is loaded fresh each time, and any scripts in it do not run.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = false
        }
        binding.webView.loadUrl("file:///android_asset/$assetRelativePath")
    }

    companion object {
        const val EXTRA_ASSET_PATH = "asset_path"
        const val EXTRA_TITLE = "title"

        fun intent(context: Context, assetPath: String, title: String): Intent =
            Intent(context, LegalDocumentActivity::class.java).putExtra(EXTRA_ASSET_PATH, assetPath).putExtra(EXTRA_TITLE, title)
    }
}
