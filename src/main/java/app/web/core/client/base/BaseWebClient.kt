/*
 * Passes WebView's page-finished event on to one page listener after the default handling.
 */
package app.web.core.client.base

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web view client that tells its page listener when a page has finished loading.
 */
open class BaseWebClient : WebViewClient() {

    interface OnPageListener {
        fun onPageFinished(success: Boolean, url: String)
    }

    /**
     * Only the last listener set is kept; with none, finished pages are not reported.
     */
    private var pageListener: OnPageListener? = null

    fun setOnPageListener(listener: OnPageListener) {
        pageListener = listener
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        pageListener?.onPageFinished(true, url)
    }
}
