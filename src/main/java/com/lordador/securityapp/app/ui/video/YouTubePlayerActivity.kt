package com.lordador.securityapp.app.ui.video

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lordador.securityapp.app.components.base.BaseActivity

/**
 * Plays the video at EXTRA_URL. The YouTube player library is not available, so the video page is
 * shown in a WebView that fills the screen; pages it links to open in the same view.
 */
class YouTubePlayerActivity : BaseActivity() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return

        val url = intent.getStringExtra(EXTRA_URL)
        // Nothing to play without a URL.
        if (url == null) {
            finish()
            return
        }

        val view = WebView(this)
        // The video page needs JavaScript for its player.
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        setContentView(view)
        webView = view
        view.loadUrl(url)
    }

    // The starter already gave the modal enter animation; the base one would replace it.
    override fun isAnimationEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Stops playback with the screen.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        @JvmField
        val EXTRA_URL = YouTubePlayerActivity::class.java.canonicalName + ".url"
    }
}
