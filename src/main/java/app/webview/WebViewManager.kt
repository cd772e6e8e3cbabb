/*
 * Keeps one shared StWebView together with its URL, saved Bundle state and string extras, so a
 * page can be reopened without reloading. setUrl marks the URL as saved. Once state exists,
 * shouldLoadUrl returns false for that same URL, and the caller can use restoreState instead.
 * destroyWebView saves state when both flags are set, tears the view down and drops the reference,
 * so the next getWebView builds a new one. clearSession discards the URL, extras and state only
 * when no URL was saved.
 */
package app.webview

import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.ValueCallback
import com.android.web.core.x5.StWebView
import timber.log.Timber
import java.util.HashMap

object WebViewManager {

    var webView: StWebView? = null

    @JvmField
    var url: String = ""

    var hasSavedUrl = false

    var shouldSaveState = false

    val state: Bundle = Bundle()

    val extras: HashMap<String, String> = HashMap()

    fun reset() {
        this.url = ""
        this.hasSavedUrl = false
        this.shouldSaveState = false
    }

    fun clearSession() {
        if (!hasSavedUrl) {
            url = ""
            hasSavedUrl = false
            extras.clear()
            state.clear()
        }
        destroyWebView()
    }

    fun getExtra(key: String): String? {
        return extras.get(key)
    }

    fun getWebView(application: Application): StWebView? {
        // Created lazily with the application context, not the caller's.
        if (webView == null)
            webView = StWebView(application.applicationContext)
        return webView
    }

    // 转义后再拼入单引号包裹的 JS 字符串
    private fun escapeJs(value: String): String =
        value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

    fun emitEvent(methodName: String, code: Int, msg: String, data: String, callback: ValueCallback<String>? = null) {
        // code is inserted unquoted as a number, while text values are escaped, so a msg of it's
        // becomes 'it\'s'.
        val jsStr = "javascript:window.DORVOLOR_JS_SDK.emit('${escapeJs(methodName)}', ${code}, '${escapeJs(msg)}', '${escapeJs(data)}')"
        webView?.evaluateJavascript(jsStr, callback)
    }

    fun shouldLoadUrl(url: String): Boolean {
        // Skipping the load needs a saved URL, an exact match and captured state. shouldSaveState
        // records the outcome for the next destroyWebView.
        return if (hasSavedUrl && url == this.url && !state.isEmpty) {
            shouldSaveState = true
            false
        } else {
            shouldSaveState = false
            true
        }
    }

    fun setUrl(url: String) {
        this.url = url
        this.hasSavedUrl = true
        this.shouldSaveState = true
    }

    fun putExtra(k: String, v: String?) {
        if (v != null)
            extras.put(k, v)
    }

    fun restoreState() {
        webView?.restoreState(state)
    }

    fun destroyWebView() {
        // State must be captured here, before the view is cleared and destroyed below.
        if (hasSavedUrl && shouldSaveState) {
            Timber.d("WebView  saveState")
            webView?.saveState(state)
        }

        webView?.run {
            // Blanks the page and disables the script bridge before detaching the view from its
            // parent and destroying it.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            removeJavascriptInterface("NativeAction")
            settings?.javaScriptEnabled = false
            clearHistory()
            (parent as ViewGroup?)?.removeView(this)
            removeAllViews()
            destroy()
        }
        webView = null
    }
}
