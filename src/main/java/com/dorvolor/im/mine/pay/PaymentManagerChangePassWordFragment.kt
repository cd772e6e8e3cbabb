/*
 * Runs a three-stage payment-password change through one fill-in-the-blank input. The completion
 * listener branches on step: it first asks the activity-scoped view model to verify the current
 * password, then stores the new password, then checks a repeated entry before submitting. Each
 * stage moves forward only on success, and the old and new passwords are held in fields until they
 * are submitted.
 */
package com.dorvolor.im.mine.pay

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.vm.PaymentManagerViewModel
import com.dorvolor.im.style.widget.FillBlankView

class PaymentManagerChangePassWordFragment : BaseFragment() {

    private val viewModel: PaymentManagerViewModel by activityViewModels()

    // 第一阶段，第二阶段，第三阶段
    private var step = 1

    /**
     * Set only after verification succeeds, so the non-null assertions at submit hold, because
     * step 3 can only follow steps 1 and 2.
     */
    private var oldPassword: String? = null
    private var newPassword: String? = null

    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.setPaymentPwdTitleTv).apply {
            text = getString(R.string.string_change_password)
        }
        requireView().findViewById<AppCompatTextView>(R.id.passwordDescTv).apply {
            text = getString(R.string.string_change_pay_pass_word_desc)
        }

        requireView().findViewById<FillBlankView>(R.id.fill_blank_view).apply {
            visibility = View.VISIBLE
            KeyboardUtils.showSoftInput(this)
            setOnTextInputCompleteListener { inputPwd ->
                when (step) {
                    1 -> {
                        verifyOldPassword(inputPwd)
                    }
                    2 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.setPaymentPwdTitleTv).apply {
                            text = getString(R.string.string_please_enter_it_again)
                        }
                        newPassword = inputPwd
                        step = 3
                        // Clearing the blank makes the repeat entry start empty.
                        requireView().findViewById<FillBlankView>(R.id.fill_blank_view).clear()
                    }
                    else -> {
                        // On a mismatch the step stays 3, so only the confirmation is retried; for
                        // example, new "123456" then "123465" shows the toast.
                        if (inputPwd == newPassword) {
                           submitChangePassword()
                        } else {
                            ToastHelper.instance.showToastText(getString(R.string.string_password_do_not_match))
                        }
                    }
                }
            }
        }

    }

    fun submitChangePassword() {
        showLoading()
        // The new password is passed twice, as the new value and its confirmation.
        viewModel.modifyPayPassword(oldPassword!!, newPassword!!, newPassword!!).observe(this) {
            this.hideLoading()
            if (it == true) {
                ToastHelper.instance.showToastText(getString(R.string.string_change_success))
            } else {
                ToastHelper.instance.showToastText(getString(R.string.string_change_failed))
            }
            // Leaves the screen after success and after failure alike.
            activity?.onBackPressed()
        }
    }

    fun verifyOldPassword(pwd: String) {
        showLoading()
        // If verification fails, step stays 1, so the next completed entry is verified again.
        viewModel.verifyPassword(pwd).observe(this) {
            this.hideLoading()
            if (it) {
                requireView().findViewById<AppCompatTextView>(R.id.setPaymentPwdTitleTv).apply {
                    text = getString(R.string.string_new_password)
                }
                this.oldPassword = pwd
                step = 2
                requireView().findViewById<FillBlankView>(R.id.fill_blank_view).clear()
            } else {
                ToastHelper.instance.showToastText(getString(R.string.string_password_is_incorrect))
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_payment_manager_set_pass_word_layout

}
