/*
 * Drives the phone-registration screen. It guesses a calling code from the SIM country, shows the
 * matching country name, lets the user pick another country through an activity result, and
 * requests a verification code through the shared LoginViewModel. Country and Next clicks go
 * through throttled listeners, and the Next listener calls back into requestCaptcha. The
 * countryCode field carries the current calling code, set in onActivityCreated or
 * onActivityResult, into that request. A callback result of 1 leads on to the verification screen.
 */
package com.dorvolor.im.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.core.util.RegionUtils as CountryUtils
import app.util.DeviceUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvolor.api.entity.login.CountryEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.main.WebViewActivity
import com.dorvolor.im.widget.ConfirmView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so any fragment using activityViewModels in the same activity
     * sees the same phone and prefix data.
     */
    val viewModel: LoginViewModel by activityViewModels()

    /**
     * Calling code digits without the plus sign, for example "90"; empty until onActivityCreated
     * fills it.
     */
    var countryCode = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun initView() {
        requireView().findViewById<AppCompatEditText>(R.id.registerTelephone)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Next is enabled only at six or more characters, so five digits leave it
                // disabled; the icon then follows isEnabled.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<ConfirmView>(R.id.registerNext).apply {
                        isEnabled = (s?.length ?: 0) >= 6
                    }
                    requireView().findViewById<ConfirmView>(R.id.registerNext).apply {
                        setIconEnable(isEnabled)
                    }
                }
            })
        // Both listeners throttle at 500 milliseconds and keep a reference to this fragment for
        // its view and requestCaptcha.
        requireView().findViewById<AppCompatTextView>(R.id.registerCountryTv)
            .setOnClickListener(CountryPickerClickListener(500, this))
        requireView().findViewById<ConfirmView>(R.id.registerNext)
            .setOnClickListener(NextClickListener(500, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Next starts disabled until the phone watcher sees enough characters.
        requireView().findViewById<ConfirmView>(R.id.registerNext).apply {
            isEnabled = false
        }
        requireView().findViewById<ConfirmView>(R.id.registerNext).apply {
            setIconEnable(isEnabled)
        }
        requireView().findViewById<AppCompatTextView>(R.id.registerTip)
            .movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<AppCompatTextView>(R.id.registerTip)
            .text = buildRegisterTip()

        // The SIM region is passed to libphonenumber, which returns 0 for an unknown region; in
        // that case the code falls back to 90.
        val country = DeviceUtils.getSimCountryCode(requireActivity)
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country)
        val finalCode = if (code != 0) {
            code
        } else {
            90
        }
        applyRegionCode(finalCode)
        requireView().findViewById<AppCompatTextView>(R.id.registerCountryCode).text =
            "+$finalCode"
        // The name lookup runs asynchronously, so registerCountryTv may keep its earlier text for
        // a moment after the code label is shown.
        loadCountryName(finalCode)
        countryCode = finalCode.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    1400 -> {
                        if (data != null) {
                            // Reads the numeric code, its display string and the country name from
                            // the extras; a missing int extra yields 0 and a missing string yields
                            // null.
                            val code = data.getIntExtra("RESPONSE_COUNTRY_CODE", 0)
                            val codeString = data.getStringExtra("RESPONSE_COUNTRY_CODE_STRING")
                            val countryName = data.getStringExtra("RESPONSE_COUNTRY_NAME")
                            // Clearing the typed number on a country change fires the watcher,
                            // which disables Next again.
                            requireView().findViewById<AppCompatEditText>(R.id.registerTelephone)
                                .setText("")

                            requireView().findViewById<AppCompatTextView>(R.id.registerCountryCode).text =
                                codeString
                            requireView().findViewById<AppCompatTextView>(R.id.registerCountryTv).text =
                                countryName
                            applyRegionCode(code)
                            countryCode = code.toString()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        StChatManager.noop()
    }

    fun applyRegionCode(code: Int) {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val regionCode = phoneNumberUtil.getRegionCodeForCountryCode(code)
        if (regionCode != null) {
            phoneNumberUtil.getCountryCodeForRegion(regionCode)
        }
    }

    fun loadCountryName(code: Int) {
        // Tied to the view lifecycle, so the coroutine is cancelled if the view is destroyed
        // before the lookup ends.
        viewLifecycleOwner.lifecycleScope.launch {
            val name = withContext(Dispatchers.IO) {
                // Builds a CountryEntity for each libphonenumber region, sorts by pinyin initial,
                // then keeps the entries whose calling code matches. Several regions can share a
                // code, such as +1, and the first one after sorting wins.
                val list = PhoneNumberUtil.getInstance().supportedRegions
                    .asSequence()
                    .map { region ->
                        val countryName = CountryUtils.getCountryName(region)
                        val regionCountryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)
                        CountryEntity(
                            regionCountryCode.toString(),
                            countryName,
                            regionCountryCode
                        )
                    }
                    .sortedWith(PinyinComparator())
                    .toList()
                    .filter {
                        it.code == code
                    }
                // If no region matches, the label is left empty, which makes NextClickListener
                // ignore clicks.
                if (list.isNotEmpty()) {
                    list[0].name
                } else ""
            }
            requireView().findViewById<AppCompatTextView>(R.id.registerCountryTv)
                .text = name
        }
    }

    /**
     * Finds the register_tip text inside register_tip_prefix and turns that range into a blue
     * clickable link that opens a web page in WebViewActivity; if the tip is absent, the text
     * stays plain.
     */
    fun buildRegisterTip(): SpannableStringBuilder {
        val localTip = getString(R.string.register_tip)
        val fullTip = getString(R.string.register_tip_prefix)
        val span = SpannableStringBuilder(fullTip)
        // For example, a prefix of "Agree to Terms" with a tip of "Terms" gives start 9 and end
        // 14, which equals the length, so both spans apply.
        val start = if (span.contains(localTip)) {
            span.indexOf(localTip)
        } else -1
        val end = if (start >= 0) start + localTip.length else -1
        if (start >= 0 && start < span.length && end >= 0 && end <= span.length) {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // activity is null once the fragment is detached, so a late tap opens nothing.
                    activity?.let {
                        val title = getString(R.string.register_tip)
                        WebViewActivity.start(
                            it, "http://service.example/static/app_assets/service_rules.html",
                            title
                        )
                    }
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            span.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireActivity,
                        R.color.theme_color_blue
                    )
                ), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return span
    }

    /**
     * 请求验证码
     */
    fun requestCaptcha(telephone: String) {
        // Shows loading and disables Next, so a second request cannot be started from the button
        // while this one runs.
        showLoading()
        requireView().findViewById<ConfirmView>(R.id.registerNext).startProgress()
        requireView().findViewById<ConfirmView>(R.id.registerNext).isEnabled = false
        // phoneData receives the typed number and prefixData the calling code.
        viewModel.getPhoneData().value = telephone
        viewModel.getPrefixData().value = countryCode
        // A result of 1 is the only value that leads on to verification; any other value just
        // re-enables Next.
        viewModel.getCaptcha(telephone, countryCode) { codeResult ->
            hideLoading()
            // hideLoading runs first; the callback then stops here if the view is already gone,
            // because requireView would throw.
            if (view == null) return@getCaptcha
            requireView().findViewById<ConfirmView>(R.id.registerNext).isEnabled = true
            requireView().findViewById<ConfirmView>(R.id.registerNext).stopProgress(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        // Navigation is triggered from the progress animation's cancel callback,
                        // so it happens only when stopProgress ends by cancellation.
                        if (codeResult == 1) {
                            findNavController().navigate(R.id.action_register_to_verification)
                        }
                    }
                }
            )
        }
    }
}
