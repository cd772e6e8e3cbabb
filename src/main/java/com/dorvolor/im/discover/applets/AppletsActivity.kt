/*
 * Shows one applet full screen and links its page to the app. The page calls into
 * TmmJavaScriptInterface, which reports through the AppletsViewModel LiveData observed in
 * onCreate, and the answers go back into the page through WebViewManager.emitEvent under the name
 * of the JS method that asked. Authorization takes two steps that share authMethod.
 * requestAuthorization fetches a code and shows AppletsAuthorizationFragment, and the user's
 * answer then arrives through authorizationInfo.
 */
package com.dorvolor.im.discover.applets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import app.ApiResult
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.webview.WebViewManager
import com.android.web.core.x5.StWebView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.IntentUtils
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.discover.applets.authorization.AppletsAuthorizationFragment
import com.google.android.material.appbar.MaterialToolbar

/**
 * A mini program: its page (linkUrl) runs in the app's web view, which calls back into the app
 * through TmmJavaScriptInterface ("NativeAction"); the menu button opens AppletsMenuFragment.
 */
class AppletsActivity : BaseActivity() {

    private val viewModel: AppletsViewModel by viewModels()
    /**
     * Read from the intent in onCreate; when the extra is missing the screen finishes before
     * anything else reads it.
     */
    private lateinit var applets: AppletsEntity
    /**
     * Stays null when WebViewManager has no web view, which is why onKeyDown and onDestroy test
     * it.
     */
    private var webView: StWebView? = null

    // The JS method that asked for authorization; its result is emitted back under this name.
    private var authMethod = ""

    companion object {
        fun start(context: Context, applets: AppletsEntity) {
            val intent = Intent(context, AppletsActivity::class.java)
            // The entity travels as a Parcelable and is read back with getParcelableExtra under
            // the same key.
            intent.putExtra("APPLETS", applets)
            // The floating window starts it from the application context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applets)
        // The return also leaves onCreate before the toolbar and menu use applets.
        applets = intent.getParcelableExtra("APPLETS") ?: run {
            finish()
            return
        }
        findViewById<MaterialToolbar>(R.id.toolbar).run {
            initToolbar(applets.name)
            setNavigationOnClickListener { finish() }
        }
        findViewById<AppCompatImageView>(R.id.ivAppletsMenu).setOnClickListener {
            AppletsMenuFragment.newInstance(applets)
                .show(supportFragmentManager, AppletsMenuFragment::class.java.name)
        }

        // The web view outlives this screen while the mini program floats, so it may still sit in
        // the container of the screen that opened it before.
        val webView = WebViewManager.getWebView(application) ?: return
        // A view can have only one parent, so the web view is detached from its old container
        // before addView below, which would throw otherwise.
        this.webView = webView
        (webView.parent as ViewGroup?)?.removeView(webView)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar) ?: return
                // The bar hides at 100 and otherwise shows the percent, so a reload from the menu
                // makes it appear again.
                if (newProgress == 100) {
                    progressBar.setGone()
                } else {
                    progressBar.setVisible()
                    progressBar.progress = newProgress
                }
            }
        }
        // The page's script reaches this object as window.NativeAction.
        webView.addJavascriptInterface(TmmJavaScriptInterface(viewModel, this), "NativeAction")
        findViewById<FrameLayout>(R.id.webViewContainer).addView(
            webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Either linkUrl is loaded fresh or the page kept in WebViewManager is brought back as it
        // was.
        if (WebViewManager.shouldLoadUrl(applets.linkUrl)) {
            webView.loadUrl(applets.linkUrl)
        } else {
            WebViewManager.restoreState()
        }

        // Restart from the menu: the mini program starts again at its first page.
        viewModel.loading.observe(this) {
            // Only true reloads; false or null is ignored.
            if (it == true) webView.loadUrl(applets.linkUrl)
        }
        // The mini program asks for the user's authorization.
        viewModel.toastMessage.observe(this) { requestAuthorization(it) }
        // The user allowed it in AppletsAuthorizationFragment.
        viewModel.authorizationInfo.observe(this) {
            // authMethod holds the name from the latest requestAuthorization, so with two requests
            // pending the answer goes to the later one. The code 200 with an empty message marks
            // success, and the data is the info as JSON.
            WebViewManager.emitEvent(authMethod, 200, "", GsonUtils.toJson(it))
        }
        // The mini program shares a text.
        viewModel.errorMessage.observe(this) {
            startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(it), ""))
        }
    }

    /**
     * Each call observes a fresh LiveData from authorizationCode, and its own result hides the
     * loading view. Success opens the authorization sheet with the code. End and Failure send
     * their code and message straight back to the page under methodName with empty data.
     */
    private fun requestAuthorization(methodName: String) {
        authMethod = methodName
        showLoadView()
        viewModel.authorizationCode(applets.id).observe(this) {
            hideLoadingView()
            when (it) {
                is ApiResult.Success -> AppletsAuthorizationFragment
                    .newInstance(applets.id, applets.name, applets.icon, it.value.code)
                    .show(supportFragmentManager, AppletsAuthorizationFragment::class.java.name)
                is ApiResult.End -> WebViewManager.emitEvent(methodName, it.code, it.msg, "")
                is ApiResult.Failure -> WebViewManager.emitEvent(methodName, it.code, it.msg, "")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks the mini program's own pages.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Keeps the page's state when the mini program was minimised to the floating window.
        if (webView != null) WebViewManager.clearSession()
        super.onDestroy()
    }
}
