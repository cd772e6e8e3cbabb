/*
 * Open base screen that asks for the current payment password and checks it through the
 * activity-scoped payment view model. It reuses the set-password layout, filling its title and
 * description from the two overridable getters. The toolbar's back action finishes the whole
 * activity. Subclasses react to the outcome by overriding onPasswordVerified and
 * onPasswordVerifyFailed, which do nothing here.
 */
package com.dorvolor.im.mine.pay

import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.ext.initToolbar
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.vm.PaymentManagerViewModel
import com.dorvolor.im.style.widget.FillBlankView

/**
 * 校验密码页面
 */
open class PaymentPasswordVerifyFragment : BaseFragment() {

  private val paymentViewModel : PaymentManagerViewModel by activityViewModels()

  override fun getLayoutId(): Int {
    return R.layout.fragment_payment_manager_set_pass_word_layout
  }

  open fun getChangePasswordDesc(): String {
    return getString(R.string.string_change_pay_pass_word_desc)
  }

  open fun getBankAddCardTitle(): String {
    return getString(R.string.string_bank_add_a_card)
  }

  override fun initView() {


    val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
    toolbar.initToolbar(
        title = ""
    )

    toolbar.setNavigationOnClickListener {
      activity?.finish()
    }

    requireView().findViewById<TextView>(R.id.setPaymentPwdTitleTv).text = getBankAddCardTitle()
    requireView().findViewById<TextView>(R.id.passwordDescTv).text = getChangePasswordDesc()
    requireView().findViewById<FillBlankView>(R.id.passwordInputView).visibility = View.VISIBLE
    KeyboardUtils.showSoftInput(requireView().findViewById<FillBlankView>(R.id.passwordInputView))
    // The keyboard is hidden right after verification starts, not after its result arrives. Empty
    // input is passed on too, unlike on the set-password screen.
    requireView().findViewById<FillBlankView>(R.id.passwordInputView).setOnTextInputCompleteListener {
      verifyPassword(it)
      KeyboardUtils.hideSoftInput(requireView().findViewById<FillBlankView>(R.id.passwordInputView))
    }
  }


  open fun onPasswordVerified(inputPwd: String) {

  }

  open fun onPasswordVerifyFailed(inputPwd: String) {

  }

  private fun verifyPassword(password : String) {
    // Each completed entry observes a fresh LiveData from verifyPassword. True calls the success
    // hook; false calls the failure hook and then shows the error toast, so subclass code runs
    // before the toast appears.
    paymentViewModel.verifyPassword(password).observe(this) {
      if (it) {
        onPasswordVerified(password)
      } else {
        onPasswordVerifyFailed(password)
        ToastHelper.instance.showToastText(getString(R.string.payment_password_error))
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    KeyboardUtils.hideSoftInput(requireView().findViewById<FillBlankView>(R.id.passwordInputView))
  }

}
