/*
 * Forwards calls from page JavaScript to the applets view model. Each exposed method logs its raw
 * argument, then launches a coroutine in the owner's lifecycle scope that sets one view-model
 * value on the main thread: authorization sets toastMessage from a parsed label, recharge sets
 * selectedItem, and share sets errorMessage. Because the work runs in lifecycleScope, any update
 * still pending when the owner is destroyed is cancelled.
 */
package com.dorvolor.im.discover.applets

import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.webview.Label
import app.webview.Pair2
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** 外部程序调用接口 外部的JS程序可调用此接口中封装的方法 */
class TmmJavaScriptInterface(
    private val mAppletsViewModel: AppletsViewModel,
    private val mLifecycleOwner: LifecycleOwner
) {

    /**
     * 授权
     * @param callback JSON字符串
     */
    @JavascriptInterface
    fun authorization(callback: String) {
        Timber.d("trigger:authorization()  " + callback)
        var methodName = ""
        try {
            // If the JSON is malformed or has no value, the exception is swallowed and methodName
            // keeps its empty default, so the update below still runs.
            methodName = GsonUtils.fromJson(callback, Label::class.java)?.value ?: ""
        } catch (e: Exception) {
        }
        mLifecycleOwner.lifecycleScope.launch {
            // JavaScript interface methods are called on a WebView background thread, so the
            // assignment is switched to Main.
            withContext(Dispatchers.Main) {
                mAppletsViewModel.toastMessage.value = methodName
            }
        }
    }

    /**
     * 充值
     * @param json JSON字符串
     */
    @JavascriptInterface
    fun recharge(json: String) {
        Timber.d("trigger:recharge()  json:" + json)
        var methodName = ""
        try {
            methodName = GsonUtils.fromJson(json, Label::class.java)?.value ?: ""
        } catch (e: Exception) {
        }
        Timber.d("prepare emit event:" + mLifecycleOwner.lifecycleScope)
        mLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // Observers receive the raw JSON together with the parsed name.
                mAppletsViewModel.selectedItem.value = Pair2(json, methodName)
            }
        }
    }

    /**
     * 分享
     * @param content 分享内容
     */
    @JavascriptInterface
    fun share(content: String) {
        Timber.d("trigger:share()  content:" + content)
        mLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // The content is passed through unparsed and published via errorMessage.
                mAppletsViewModel.errorMessage.value = content
            }
        }
    }
}
