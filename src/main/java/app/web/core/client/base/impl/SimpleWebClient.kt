package app.web.core.client.base.impl

import android.webkit.WebView
import app.web.core.client.base.BaseWebClient

/**
 * The page-listening client for one web view.
 */
class SimpleWebClient(val webView: WebView?) : BaseWebClient()
