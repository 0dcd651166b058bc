/*
 * Displays the imprint page bundled in the app's assets inside a WebView, and mailto and tel links
 * open in other apps instead. onCreate sets the layout and installs the client. onPostCreate loads
 * the language-specific asset, shows the up button and sets the title.
 */
package com.lordador.securityapp.app.ui.general

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.resources.ResourceIds
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication
import com.lordador.securityapp.app.utils.AndroidUtils

class ImprintActivity : BaseActivtyWithAuthentication() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        val webView = findViewById<WebView>(R.id.webView)

        val mWebSettings = webView.settings

        // The encoding is used for assets that declare no charset.
        mWebSettings.defaultTextEncodingName = "utf-8"
        mWebSettings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar is hidden once a page finishes and stays visible while the page
                // loads.
                findViewById<ProgressBar>(ResourceIds.progress).visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url
                // Mail links start ACTION_SENDTO, and the true result keeps the WebView from
                // navigating to them.
                if (uri?.toString()?.startsWith("mailto:") == true) {
                    startActivity(Intent(Intent.ACTION_SENDTO, uri))
                    return true
                } else if (uri?.toString()?.startsWith("tel:") == true) {
                    // ACTION_DIAL shows the number in the dialer without calling it.
                    startActivity(Intent(Intent.ACTION_DIAL, uri))
                    return true
                }
                // Other schemes get the default handling and load inside the WebView.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // For example, a supported language of "en" loads imprint_en.html from the Web asset
        // folder.
        findViewById<WebView>(ResourceIds.webView).loadUrl("file:///android_asset/Web/imprint_${AndroidUtils.getSupportedLanguage()}.html")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showTitleResource(R.string.imprint_title)
    }
}
