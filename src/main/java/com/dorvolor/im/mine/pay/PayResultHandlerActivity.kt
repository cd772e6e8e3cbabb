/*
 * Opens the pay page in its web view and turns the page's single payResult call into this
 * activity's result. The caller receives that result for the request code it passed to start or
 * startFromFragment. onDestroy removes the JS object and destroys the web view.
 */
package com.dorvolor.im.mine.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import app.ui.binding.PayResultBinding
import app.ui.ext.initToolbar
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.pay.model.PayResult

/**
 * Runs a third-party payment: opens the pay page at "uri" (with "params" posted to it) and waits
 * for the page to report the outcome through PayResultHandler.payResult(json), a PayResult. A
 * success returns RESULT_OK with its PayResultInfo under "payResultInfo"; anything else, or
 * leaving the page, returns RESULT_CANCELED.
 */
class PayResultHandlerActivity : BaseActivity() {

    companion object {

        fun start(activity: Activity, uri: String?, params: String?, requestCode: Int) {
            activity.startActivityForResult(createIntent(activity, uri, params), requestCode)
        }

        fun startFromFragment(fragment: Fragment, uri: String?, params: String?, requestCode: Int) {
            fragment.startActivityForResult(createIntent(fragment.requireContext(), uri, params), requestCode)
        }

        /**
         * Both start paths build the same intent; a null uri is put as is and makes onCreate
         * finish at once.
         */
        private fun createIntent(context: android.content.Context, uri: String?, params: String?) =
            Intent(context, PayResultHandlerActivity::class.java).apply {
                putExtra("uri", uri)
                putExtra("params", params)
            }
    }

    private lateinit var binding: PayResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PayResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.initToolbar("")
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // Added before the first load so the page's script finds PayResultHandler as soon as it
        // runs.
        binding.webView.addJavascriptInterface(this, "PayResultHandler")
        // Without a uri the screen closes with no result set, which the caller receives as
        // RESULT_CANCELED.
        val uri = intent.getStringExtra("uri") ?: return finish()
        val params = intent.getStringExtra("params")
        // With params the page is opened by a POST whose body is the params string's bytes in the
        // default charset; without them it is a plain GET.
        if (params.isNullOrEmpty()) binding.webView.loadUrl(uri)
        else binding.webView.postUrl(uri, params.toByteArray())
    }

    @JavascriptInterface
    fun payResult(json: String) {
        // This runs on a WebView thread, so the result is set and the screen closed on the main
        // thread. A json that parses to null, or a result that is not isSuccess, cancels.
        val result = GsonUtils.fromJson(json, PayResult::class.java)
        runOnUiThread {
            if (result != null && result.isSuccess()) {
                setResult(RESULT_OK, Intent().putExtra("payResultInfo", result.params))
            } else {
                setResult(RESULT_CANCELED)
            }
            finish()
        }
    }

    override fun onDestroy() {
        binding.webView.removeJavascriptInterface("PayResultHandler")
        binding.webView.destroy()
        super.onDestroy()
    }
}
