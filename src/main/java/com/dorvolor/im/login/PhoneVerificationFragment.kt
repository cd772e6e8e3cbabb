/*
 * Takes the SMS verification code for a phone number held in an activity-scoped LoginViewModel,
 * sends phone, prefix and code to the model's login, and routes the result. initView shows a tip
 * with the bold prefix and number, and enables the next button only once the code input reports
 * completion. Button taps reach verifyAndLogin through a throttled listener. On a non-empty id the
 * callback may switch the app language, then opens name editing when nick is empty or starts
 * MainActivity. Otherwise it reopens the input for another try.
 */
package com.dorvolor.im.login

import android.content.Intent
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.utils.helper.AppConfigHelper
import app.language.LanguageHelper
import app.ui.ext.initToolbar
import app.ui.ext.popBackStackIfMatch
import app.utils.ToastHelper
import base.common.util.locale.LocaleSwitcher
import util.log.Logger
import kotlinx.android.synthetic.main.fragment_phone_verification.*
import java.util.Locale

class PhoneVerificationFragment : BaseFragment() {
    /**
     * Scoped to the hosting activity, so the phone and prefix set on the previous screen are
     * readable here.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()

    private fun verifyAndLogin() {
        // Unset phone or prefix values fall back to empty strings rather than null.
        val phone: String = loginViewModel.getPhoneData().value ?: ""
        val prefix: String = loginViewModel.getPrefixData().value ?: ""
        val code = verificationCode.editableText.toString()
        // Returns before anything is disabled, so the user can type a code and tap again.
        if (code.isEmpty()) {
            ToastHelper.instance.showToastText(getString(R.string.register_prompt_input_captcha))
            return
        }
        // The button and input stay locked while the request runs and are restored in the login
        // callback.
        verificationNext.startProgress()
        verificationNext.isEnabled = false
        //禁止修改
        verificationCode.isEnabled = false

        loginViewModel.login(viewLifecycleOwner, phone, prefix, code) { id, nick, name, lang ->
            if (!id.isNullOrEmpty()) {
                verificationNext.stopProgress()
                verificationNext.isEnabled = true
                // The language is applied before either navigation path runs.
                if (lang != null)
                    setAppLanguage(lang)

                if (nick.isNullOrEmpty()) {
                    //填写昵称
                    findNavController()
                        .navigate(R.id.action_verification_to_nameEdit)
                } else {
                    val intent = Intent(activity, MainActivity::class.java)
                    Logger.debug("scheme phone:" + activity?.intent?.data)
                    // Forwards the URI that launched this activity, if any, to MainActivity.
                    activity?.intent?.data?.let {
                        intent.data = it
                    }
                    activity?.startActivity(intent)
                    // Finishing removes the login activity, so Back does not return here.
                    activity?.finish()
                }
            } else {
                // isEnabled on the button is not reset here, so it stays off until the code input
                // completes again.
                verificationCode?.isEnabled = true
                verificationCode?.setText("")
                verificationNext?.stopProgress()
                verificationNext?.setIconEnable(false)
            }
        }
    }

    override fun initView() {
        toolbar.initToolbar("", 0)
        toolbar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.phoneVerificationFragment)
        }
        // Taps closer together than 500 ms are dropped.
        verificationNext.setOnClickListener(ThrottledClickListener(500, this@PhoneVerificationFragment))

        // Runs when the code input reports completion; it hides the keyboard and unlocks the
        // button.
        verificationCode.setOnTextInputCompleteListener {
            KeyboardUtils.hideSoftInput(verificationCode)
            verificationNext.setIconEnable(true)
            verificationNext.isEnabled = true
        }
        verificationTip.text = buildTipText()

        verificationNext.isEnabled = false
        verificationNext.setIconEnable(false)
    }

    private fun buildTipText(): SpannableStringBuilder {
        val phone = loginViewModel.getPhoneData().value ?: ""
        val prefix = loginViewModel.getPrefixData().value ?: ""
        // A prefix of 86 is shown as +86.
        val code = "+${prefix}"
        return SpanUtils()
            .append(getString(R.string.login_phone_verification_tip))
            .append(code).setBold()
            .append("  ")
            .append(phone).setBold()
            .create()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_verification
    }

    /**
     * 防重按，双击
     */
    class ThrottledClickListener(
        private val duration: Long, private val fragment: PhoneVerificationFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            // A duration of 0 turns throttling off, so every tap calls verifyAndLogin.
            if (duration == 0L) {
                //不限制
                fragment.verifyAndLogin()
                return
            }
            val current = SystemClock.elapsedRealtime()
            // With 500 ms, a tap at 1300 ms after one at 1000 ms is ignored because 300 < 500.
            if (current - lastClickTime < duration) {
                return
            }
            fragment.verifyAndLogin()
            // The time is read after verifyAndLogin returns, so the window counts from the end of
            // the call.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 设置App语言
     */
    private fun setAppLanguage(language: String) {
        // The entry's id is stored in the app config whether or not the locale changes.
        val languageVo = LanguageHelper.INSTANCE.findLanguage(language, false)
        AppConfigHelper.getInstance()
            .setAppLanguage(languageVo.id)

        //id为1时不切换Locale
        if (languageVo.id != "1") {
            // The Locale is built from the entry's id and country and applied together with the
            // activity's class name.
            val locale = Locale(languageVo.id, languageVo.country)
            LocaleSwitcher.applyLanguage(locale, requireActivity.javaClass.name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
