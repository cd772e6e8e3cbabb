/*
 * Shows an authorization screen for a login code passed in the launching intent and sends that
 * code to the login view model twice. onCreate stores the code and calls requestLogin with type 1
 * at once. The authorize button calls requestLogin again with type 2 and the same stored code.
 * requestLogin shows loading and observes the view model's result. It hides loading on every
 * outcome, toasts the message and closes on End or Failure, and closes on Success only for type 2.
 * The close and authorize buttons each use a listener that drops taps arriving too soon after the
 * last accepted one.
 */
package com.dorvolor.im.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.login.LoginViewModel
import app.ApiResult
import app.utils.ToastHelper

class LoginAuthorizationActivity : BaseActivity() {

    private val mLoginViewModel: LoginViewModel by viewModels()
    /**
     * Set from the intent extra in onCreate, or an empty string when the extra is missing;
     * AuthorizeClickListener reads it on each accepted tap.
     */
    private var mCode = ""

    /**
     * Finishes the activity on tap, ignoring taps closer together than interval milliseconds; an
     * interval of 0 turns the check off. With 500, a tap 300 ms after an accepted one is dropped
     * and a tap at 600 ms finishes. lastClickTime starts at 0 and elapsedRealtime counts from
     * boot, so the first tap passes.
     */
    class CloseClickListener internal constructor(private val interval: Long, private val activity: LoginAuthorizationActivity) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            //连续点击时间间隔为0
            if (0L == interval) {
                activity.finish()
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            //防止连续点击 业务代码
            activity.finish()
            // 更新
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Same throttling as CloseClickListener, but an accepted tap sends the confirming login
     * request, type 2, with the stored code.
     */
    class AuthorizeClickListener internal constructor(private val interval: Long, private val activity: LoginAuthorizationActivity) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            //连续点击时间间隔为0
            if (0L == interval) {
                activity.requestLogin(2, activity.mCode)
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            //防止连续点击 业务代码
            activity.requestLogin(2, activity.mCode)
            // 更新
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * type 1 is sent automatically from onCreate and type 2 from the authorize button; every call
     * adds another observer tied to this activity's lifecycle.
     */
    fun requestLogin(type: Int, code: String) {
        showLoading()
        mLoginViewModel.authorizationLogin(type, code).observe(this) { result ->
            when (result) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    hideLoading()
                    // A successful type 1 request leaves the screen open so the user can still
                    // confirm; only the confirming request closes it.
                    if (type == 2) {
                        finish()
                    }
                }
                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    hideLoading()
                    ToastHelper.instance.showToastText(result.msg)
                    finish()
                }
                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    hideLoading()
                    ToastHelper.instance.showToastText(result.msg)
                    finish()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_authorization)

        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(
            CloseClickListener(
                500, this
            )
        )

        findViewById<MaterialButton>(R.id.btAuthorization).setOnClickListener(
            AuthorizeClickListener(
                500, this
            )
        )

        // The code is read after the listeners are attached, but before any tap can reach them; a
        // missing extra is still sent as an empty string.
        mCode = intent.getStringExtra(AUTHORIZATION_CODE) ?: ""
        requestLogin(1, mCode)
    }

    companion object {

        private const val AUTHORIZATION_CODE = "AUTHORIZATION_CODE"

        /**
         * 启动页面
         */
        fun start(context: Context, code: String) {
            val intent = Intent(context, LoginAuthorizationActivity::class.java)
            // NEW_TASK lets start be called with a non-activity context such as the application.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(AUTHORIZATION_CODE, code)
            context.startActivity(intent)
        }
    }
}
