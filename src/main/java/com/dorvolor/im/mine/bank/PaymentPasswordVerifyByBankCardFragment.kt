/*
 * Asks for the payment password and then either continues to binding a new bank card or hands the
 * verified password back for unlinking. The "type" argument, read in onCreate, selects the branch
 * and also picks the title: null means adding a card, and any value means unlinking.
 */
package com.dorvolor.im.mine.bank

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.mine.pay.PaymentPasswordVerifyFragment
import com.dorvolor.im.mine.vm.BankCardViewModel
import androidx.navigation.fragment.NavHostFragment
import app.ui.ext.initToolbar

class PaymentPasswordVerifyByBankCardFragment : PaymentPasswordVerifyFragment() {
    private var type: String? = null
    /**
     * Scoped to the host activity, so a value written here is visible to other fragments of the
     * same activity that use BankCardViewModel.
     */
    private val viewModel by activityViewModels<BankCardViewModel>()

    override fun getBankAddCardTitle(): String =
        if (type == null) getString(R.string.string_bank_add_a_card) else getString(R.string.string_unlink_bank_add_a_card)

    override fun onPasswordVerifyFailed(inputPwd: String) {
        super.onPasswordVerifyFailed(inputPwd)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).run {
            initToolbar("")
            setNavigationOnClickListener {
                // navigateUp returns false when there is nothing to pop, for example on the
                // graph's start destination, and then the whole activity is closed.
                if (!NavHostFragment.findNavController(this@PaymentPasswordVerifyByBankCardFragment).navigateUp())
                    requireActivity.finish()
            }
        }
    }

    override fun onPasswordVerified(inputPwd: String) {
        super.onPasswordVerified(inputPwd)
        if (type == null) {// 添加银行卡
            NavHostFragment.findNavController(this).navigate(
                R.id.action_paymentPasswordVerifyFragment_to_bankCardBindFragment,
                bundleOf("pwd" to inputPwd)
            )
        } else {// 解绑银行卡
            // Hands the password over through the shared view model before popping this screen.
            viewModel.message.value = inputPwd
            NavHostFragment.findNavController(this).navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString("type")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
