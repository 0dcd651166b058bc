/*
 * Displays a contact page bundled in the app's assets inside a WebView and hands mailto and tel
 * links to other apps. onCreate sets the layout and installs the WebView client. onPostCreate then
 * loads the asset chosen by language and sets up the toolbar.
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

class ContactActivity : BaseActivtyWithAuthentication() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        val webView = findViewById<WebView>(R.id.webView)
        val mWebSettings = webView.settings

        // This encoding applies to pages that declare no charset of their own.
        mWebSettings.defaultTextEncodingName = "utf-8"
        mWebSettings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar stays visible until the first page finishes loading.
                findViewById<ProgressBar>(ResourceIds.progress).visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url
                // Returning true stops the WebView from loading the link; ACTION_SENDTO opens a
                // mail composer for the address.
                if (uri?.toString()?.startsWith("mailto:") == true) {
                    startActivity(Intent(Intent.ACTION_SENDTO, uri))
                    return true
                } else if (uri?.toString()?.startsWith("tel:") == true) {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call.
                    startActivity(Intent(Intent.ACTION_DIAL, uri))
                    return true
                }
                // Any other URL falls through to the default handling, so the WebView loads it
                // itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The language code picks the file: if getSupportedLanguage returns "de", contact_de.html
        // is loaded.
        findViewById<WebView>(ResourceIds.webView).loadUrl("file:///android_asset/Web/contact_${AndroidUtils.getSupportedLanguage()}.html")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showTitleResource(R.string.contact_title)
    }
}
