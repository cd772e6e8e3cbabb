/*
 * Handles the second password entry: the user types the payment password again and it is checked
 * against the first entry. The first password, the find-password flag and the captcha come from
 * the fragment arguments, and the next-page name comes from the host activity's intent. On a match
 * the fragment calls the shared activity-scoped view model and observes the result. On success it
 * returns a result to the caller, goes to the settings page or finishes the activity, depending on
 * the next-page name and the graph's start destination.
 */
package com.dorvolor.im.mine.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.receive.TransferBackCardConfirmedActivity
import com.dorvolor.im.mine.vm.PaymentManagerViewModel
import com.dorvolor.im.mine.wallet.WalletActivity
import com.dorvolor.im.style.widget.FillBlankView

class PaymentManagerAgainPassWordFragment :  BaseFragment() {

    private val viewModel: PaymentManagerViewModel by activityViewModels()

    override fun initView() {
        requireView().findViewById<TextView>(R.id.setPaymentPwdTitleTv).text = getString(R.string.string_please_enter_it_again)

        val password = arguments?.getString("password")
        val findPwd = arguments?.getBoolean("find_pwd")
        val captcha = arguments?.getString("captcha")
        val nextPageName = requireActivity.intent?.getStringExtra("nextPageName")
        val fillBlank = requireView().findViewById<FillBlankView>(R.id.fillBlankView)

        fillBlank.visibility = View.VISIBLE
        KeyboardUtils.showSoftInput(fillBlank)
        // Runs when the fill-blank view is full; on a mismatch only a toast is shown, and the
        // entered text is not cleared here.
        fillBlank.setOnTextInputCompleteListener { againPassword ->
            if (againPassword == password) {
                KeyboardUtils.hideSoftInput(requireView().findViewById<FillBlankView>(R.id.fillBlankView))
                showLoading()

                // Observed with viewLifecycleOwner, so the callback stops once this fragment's
                // view is destroyed.
                viewModel.setPayPassword(password!!, againPassword, findPwd ?: false, captcha ?: "").observe(viewLifecycleOwner) { hasSuccess ->
                    hideLoading()
                    if (hasSuccess) {
                        // Both returning activities get RESULT_OK with the password under "pwd",
                        // delivered to their result handlers when this activity finishes.
                        if (nextPageName == TransferBackCardConfirmedActivity::class.java.simpleName || nextPageName == BankCardsHomeActivity::class.java.simpleName) {
                            requireActivity.setResult(Activity.RESULT_OK, Intent().putExtra("pwd", password))
                            requireActivity.finish()
                        } else if(nextPageName == WalletActivity::class.java.simpleName) {
                            findNavController().navigate(R.id.action_paymentManagerAgainPassWordFragment_to_paymentManagerSettingFragment)
                        } else {
                            // Despite the variable's name, this holds the graph's start
                            // destination, which onStart set from the "navigationId" extra; if the
                            // activity was opened straight on the set-password page it simply
                            // finishes.
                            val currentDestinationId = findNavController().graph.startDestination
                            if (currentDestinationId == R.id.paymentManagerSetPassWordFragment){
                                requireActivity.finish()
                            } else {
                                findNavController().navigate(R.id.action_paymentManagerAgainPassWordFragment_to_paymentManagerSettingFragment)
                            }
                        }
                        // Shown after the navigation or finish call on every success branch.
                        ToastHelper.showToastText("set successfully")
                    } else {
                        ToastHelper.showToastText("setting failed")
                    }
                }
            } else {
                ToastHelper.showToastText("password error")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_manager_set_pass_word_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
