/*
 * Every instance, built in code or inflated from XML through the generated constructors, turns on
 * JavaScript and DOM storage and sets a default client before any page loads.
 */
package com.android.web.core.x5

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's web view: pages run their scripts and keep DOM storage, and links open in this view.
 */
@SuppressLint("SetJavaScriptEnabled")
class StWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
