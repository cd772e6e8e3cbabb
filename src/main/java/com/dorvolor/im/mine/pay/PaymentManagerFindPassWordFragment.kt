/*
 * Verifies the user by SMS code before the payment password is reset. The phone number comes from
 * the stored user entity. The send-code button requests a captcha with act "find_pay_pwd". The
 * host toolbar's right button validates the typed code with the same act and, on success,
 * navigates to the set-password screen. initView needs the fragment's view and the activity
 * toolbar to exist already, because it looks both up directly.
 */
package com.dorvolor.im.mine.pay

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.repository.RepositoryProvider
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.CommonRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.widget.CountDownView
import kotlinx.coroutines.launch

class PaymentManagerFindPassWordFragment : BaseFragment() {
    val commonRepository: CommonRepository = RepositoryProvider.commonRepository

    /**
     * True only when both the code field and the phone text are non-empty; the code field's text
     * watcher calls this to toggle the toolbar button.
     */
    fun isFormFilled(): Boolean {
        return !(requireView().findViewById<AppCompatEditText>(R.id.codeValueEdt)
            .text.isNullOrEmpty())
            && (!requireView().findViewById<AppCompatTextView>(R.id.phoneValueEdt)
            .text.isNullOrEmpty())
    }

    override fun initView() {
        activity?.let {
            // The button starts disabled and is re-enabled only by afterTextChanged below, once
            // isFormFilled reports both fields filled.
            it.findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .isEnabled = false

            it.findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .setOnClickListener(object : View.OnClickListener {
                    // Only accepted taps update this value, so ignored taps do not extend the
                    // window: a tap at 1000 ms, one at 1300 ms (ignored) and one at 1600 ms (600
                    // ms after 1000) means the third tap proceeds.
                    private var lastClickTime = 0L

                    override fun onClick(v: View) {
                        // Ignore repeated clicks within 500 ms
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                            return
                        }
                        // Hides the keyboard before the loading indicator shows, so it does not
                        // stay over the screen during validation.
                        KeyboardUtils.hideSoftInput(it.findViewById<AppCompatEditText>(R.id.codeValueEdt))
                        val captcha = it.findViewById<AppCompatEditText>(R.id.codeValueEdt).text.toString()
                        if (captcha.isEmpty()) {
                            ToastHelper.showToastText(it.getString(R.string.string_veri_code_empty))
                        } else {
                            showLoading()
                            // Runs in the activity's lifecycle scope; hideLoading is called on
                            // both branches before navigating or showing the error toast.
                            it.lifecycleScope.launch {
                                if (commonRepository.validCaptcha(captcha,"find_pay_pwd")) {
                                    hideLoading()
                                    val bundle =
                                        bundleOf("find_pwd" to true, "captcha" to captcha)
                                    findNavController().navigate(
                                        R.id.action_paymentManagerFindPassWordFragment_to_paymentManagerSetPassWordFragment,
                                        bundle
                                    )
                                } else {
                                    hideLoading()
                                    ToastHelper.showToastText(it.getString(R.string.string_veri_code_error))
                                }
                            }
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                })
        }

        // The entity may be null, in which case the phone shows "" and the prefix is sent as "",
        // so a send-code tap only shows the empty-phone toast.
        val entity= UserDataManager.getInstance().getUserEntity()

        requireView().findViewById<AppCompatTextView>(R.id.phoneValueEdt)
            .text =entity?.phoneString() ?: ""

        requireView().findViewById<AppCompatEditText>(R.id.codeValueEdt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Re-checks on every edit, so deleting the code disables the toolbar button again.
                override fun afterTextChanged(s: Editable?) {
                    activity?.findViewById<MaterialToolbar>(R.id.toolbar)
                        ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.isEnabled = isFormFilled()
                }
            })

        requireView().findViewById<CountDownView>(R.id.sendCodeBtn).setOnClickListener(object :
            View.OnClickListener {
            // A separate throttle from the toolbar button's, using the same 500 ms rule.
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // Ignore repeated clicks within 500 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                val mobile =
                    requireView().findViewById<AppCompatTextView>(R.id.phoneValueEdt).text.toString()
                if (mobile.isEmpty()) {
                    ToastHelper.showToastText(getString(R.string.string_phone_number_empty))
                } else {
                    // The countdown starts before the request returns; it is reset below if the
                    // response code is not 200, so the user can request again at once.
                    requireView().findViewById<CountDownView>(R.id.sendCodeBtn).start()

                    lifecycleScope.launch {
                        val response=commonRepository.requestCaptcha(
                            phone = mobile,
                            prefix = entity?.phonePrefix ?: "",
                            act = "find_pay_pwd"
                        )
                        if (response.code != 200) {
                            requireView().findViewById<CountDownView>(R.id.sendCodeBtn).reset()
                        }
                        // Shown on both success and failure, preferring the server's message and
                        // falling back to a generic send-failure text when msg is null.
                        ToastHelper.showToastText(response.msg ?: getString(R.string.string_send_code_fail))
                    }
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Supplies the layout that holds codeValueEdt, phoneValueEdt and sendCodeBtn, which initView
     * looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_manager_find_pass_word_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
