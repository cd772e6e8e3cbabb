/*
 * Shows the user's wallet balance with top-up and withdraw buttons that both open
 * WalletTopUpAndWithdrawActivity, configured through a TopUpAndWithdrawModel. The balance is
 * requested again on every onResume, so it refreshes when the user comes back from either flow. On
 * success the amount view is shown or hidden depending on whether a balance arrived. On error it
 * is hidden only if nothing was shown before. Both buttons drop taps that come within 500 ms of
 * the last handled tap, then pass type 5 for top-up or 7 for withdraw.
 */
package com.dorvolor.im.mine.wallet

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.util.DeviceUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.vm.AccountViewModel
import com.dorvolor.im.model.TopUpAndWithdrawModel
import com.dorvolor.im.widget.NumberTextView

class BalanceFragment : BaseFragment() {

    private val userViewModelLazy: Lazy<UserViewModel> = viewModels()

    private val accountViewModelLazy: Lazy<AccountViewModel> = viewModels()

    /**
     * The view model is resolved lazily on first use, which happens in onResume after the view
     * exists.
     */
    private val userViewModel: UserViewModel
        get() = userViewModelLazy.value

    /**
     * Read once when the fragment is created and used as the prefix for every balance update.
     */
    private val currencyUnit: String = DeviceUtils.getTurkeyCurrencySymbol()

    override fun getLayoutId(): Int = R.layout.fragment_wallet_balance

    override fun onResume() {
        super.onResume()
        requestUserBalance()
    }

    private fun requestUserBalance() {
        userViewModel.getUserAccountInfo().observeWithFragment(this) {
            setOnSucceed { userAccountInfo ->
                val balance = userAccountInfo?.balance
                if (balance != null) {
                    val balanceAmount = requireView().findViewById<NumberTextView>(ViewIds.balanceAmount)
                    balanceAmount.setVisible()
                    balanceAmount.setNumberText(currencyUnit, balance)
                }
                // This check is the opposite of the one above, so a null info object or a null
                // balance hides the amount view.
                if (userAccountInfo?.balance == null) {
                    val balanceAmount = requireView().findViewById<NumberTextView>(ViewIds.balanceAmount)
                    balanceAmount.setGone()
                }
            }
            setOnError {
                val balanceAmount = requireView().findViewById<NumberTextView>(ViewIds.balanceAmount)
                // A failed refresh keeps a balance that is already shown; only an empty view, such
                // as after a failed first load, is hidden.
                if (balanceAmount.text.isEmpty()) {
                    balanceAmount.setGone()
                }
            }
        }
    }

    override fun initView() {
        val toolbar = requireView().findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.initToolbar("", R.menu.menu_tool_bar_transactions)
        toolbar.setNavigationOnClickListener {
            requireActivity.onBackPressed()
        }
        // The clicked item is not checked, so any menu item opens the transactions destination.
        toolbar.setOnMenuItemClickListener {
            findNavController().navigate(R.id.action_balance_to_transactions)
            true
        }

        val balanceTopUp = requireView().findViewById<MaterialButton>(ViewIds.balanceTopUp)
        balanceTopUp.setOnClickListener(object : View.OnClickListener {

            private val interval = 500L

            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // 如果时间间隔设置为0，不做按钮防抖功能处理
                if (interval == 0L) {
                    navigateTopUpOrWithdraw(true, 5)
                    return
                }
                val currentClickTime = SystemClock.elapsedRealtime()
                // Example: a tap at 1000 ms is handled, a tap at 1300 ms is dropped (300 < 500),
                // and a tap at 1600 ms is handled again; each listener keeps its own
                // lastClickTime, so the two buttons do not block each other.
                if (currentClickTime - lastClickTime < interval) {
                    return
                }
                navigateTopUpOrWithdraw(true, 5)
                // The time is taken after the navigation call, so the 500 ms window starts once
                // the activity start returns.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        val balanceWithdraw = requireView().findViewById<MaterialButton>(ViewIds.balanceWithdraw)
        balanceWithdraw.setOnClickListener(object : View.OnClickListener {

            private val interval = 500L

            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // 如果时间间隔设置为0，不做按钮防抖功能处理
                if (interval == 0L) {
                    navigateTopUpOrWithdraw(true, 7)
                    return
                }
                val currentClickTime = SystemClock.elapsedRealtime()
                if (currentClickTime - lastClickTime < interval) {
                    return
                }
                navigateTopUpOrWithdraw(true, 7)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    /**
     * Both buttons pass true, so the PaymentManagerActivity branch is not reached from here; type
     * 7 picks the withdraw strings and any other value builds the top-up model with type 5.
     */
    private fun navigateTopUpOrWithdraw(isWalletOpen: Boolean, type: Int) {
        if (isWalletOpen) {
            val model = if (type == 7)
                TopUpAndWithdrawModel(
                    getString(R.string.balance_withdraw),
                    getString(R.string.balance_receiving_card),
                    getString(R.string.string_title_select_card),
                    getString(R.string.string_title_withdrawal_amount),
                    7
                )
            else
                TopUpAndWithdrawModel(
                    getString(R.string.balance_top_up),
                    getString(R.string.string_title_top_up_method),
                    getString(R.string.string_title_select_card),
                    getString(R.string.string_title_top_up_amount),
                    5
                )
            WalletTopUpAndWithdrawActivity.start(requireActivity, model)
        } else PaymentManagerActivity.start(requireActivity)
    }
}
