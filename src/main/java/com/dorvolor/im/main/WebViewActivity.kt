/*
 * Shows a web page in a StWebView, with the URL, title and cover passed in as intent extras by
 * start(). onCreate reads the extras, sets up the toolbar and the optional share button, then
 * builds the web view in code, links a progress bar to its loading progress and adds it to the
 * container. The share button opens a dialog built from the same three values. The back key steps
 * through page history before leaving, and onDestroy detaches and destroys the web view.
 */
package com.dorvolor.im.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.android.web.core.x5.StWebView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

/**
 * description : 公共WebView Activity
 *
 */
class WebViewActivity : BaseActivity() {

    private var webView: StWebView? = null
    private var mUrl: String = ""
    private var mTitle: String = ""
    private var mCover: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Missing extras become empty strings, so a caller that skips start() still gets a
        // non-null URL, title and cover.
        mUrl = intent.getStringExtra(URL) ?: ""
        mTitle = intent.getStringExtra(TITLE) ?: ""
        mCover = intent.getStringExtra(COVER) ?: ""
        timber.log.Timber.i("url:$mUrl \ntitle:$mTitle \ncover:$mCover")
        val shareVisible = intent.getBooleanExtra(SHARE_VISIBLE, false)
        findViewById<MaterialToolbar>(R.id.toolbar).run {
            initToolbar(mTitle)
            // The arrow calls onBackPressed directly, which does not pass through onKeyDown, so it
            // leaves the screen without stepping back through web history.
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        if (shareVisible) {
            val ivShare = findViewById<AppCompatImageView>(R.id.ivShare)
            ivShare.setOnClickListener(ShareClickListener(500L, this@WebViewActivity))
            findViewById<AppCompatImageView>(R.id.ivShare).setVisible()
        } else {
            findViewById<AppCompatImageView>(R.id.ivShare).setGone()
        }
        webView = StWebView(applicationContext)
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress 100 hides the bar. Any lower value shows the bar and copies the
                // percentage into it, so a later navigation brings the bar back.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).setGone()
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).setVisible()
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
            }
        }
        webView?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
        webView?.loadUrl(mUrl)
    }


    class ShareClickListener(
        // 两次点击之间的最小间隔，单位毫秒
        private val delay: Long, private val acitivity: WebViewActivity
    ) : View.OnClickListener {
        /**
         * The field starts at 0, so the first click passes as long as elapsedRealtime is at least
         * delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero delay turns throttling off: every click shows the dialog, and lastClickTime
            // is never updated.
            if (delay == 0L) {
                NewsOperateDialogFragment.newInstance(acitivity.mUrl, acitivity.mTitle, acitivity.mCover)
                    .show(acitivity.supportFragmentManager, NewsOperateDialogFragment::class.java.name)
                return
            }
            // With delay 500 and a dialog shown at 1000 ms, a click at 1300 is dropped (300 <
            // 500). A click at 1600 shows the dialog again and sets lastClickTime to 1600.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            NewsOperateDialogFragment.newInstance(acitivity.mUrl, acitivity.mTitle, acitivity.mCover)
                .show(acitivity.supportFragmentManager, NewsOperateDialogFragment::class.java.name)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onDestroy() {
        webView?.let {
            // The view is removed from its container before removeAllViews and destroy run, so it
            // is no longer attached when destroyed. Clearing webView afterwards turns later calls
            // through the nullable reference into no-ops.
            val parent = it.parent
            if (parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            it.removeAllViews()
            it.destroy()
            webView = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the page has history, the back key goes back one page and is consumed.
            // Otherwise the default key handling runs.
            if (webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val URL: String = "URL"
        const val TITLE: String = "TITLE"
        const val COVER: String = "COVER"
        const val SHARE_VISIBLE: String = "SHARE_VISIBLE"

        /**
         * Every extra is written under the keys that onCreate reads back, with empty strings and
         * false as defaults.
         */
        fun start(context: Context, url: String, title: String = "", cover: String = "", shareVisible: Boolean = false) {
             val intent = Intent(context, WebViewActivity::class.java).apply {
                 putExtra(URL, url)
                 putExtra(TITLE, title)
                 putExtra(COVER, cover)
                 putExtra(SHARE_VISIBLE, shareVisible)
             }
            context.startActivity(intent)
        }
    }
}
