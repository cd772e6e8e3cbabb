/*
 * Shows a wallet screen that requests account info on each resume and fills the balance and coin
 * fields, hiding both when no data is available. The toolbar menu opens a bottom sheet that either
 * navigates to the transaction bill or asks the account view model whether a payment password
 * exists. The answer, observed from onCreate, picks which payment manager screen to start. Five
 * nested click listeners, each holding the fragment and its own last-click time, throttle taps on
 * the section titles.
 */
package com.dorvolor.im.mine.wallet

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.coin.CoinActivity
import com.dorvolor.im.mine.dialog.DialogBottomSheetWalletMenus
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.vm.AccountViewModel
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.util.DeviceUtils
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.fragment_wallet.*

class WalletFragment: BaseFragment(){
    override fun getLayoutId() = R.layout.fragment_wallet

    private val userViewModel by viewModels<UserViewModel>()
    private val accountViewModel by viewModels<AccountViewModel>()

    // Passed as the first argument to setNumberText for both the balance and coin fields.
    private val userId = DeviceUtils.getTurkeyCurrencySymbol()

    fun requestUserBalance(){
        // A non-null result shows both fields, and a null result hides both.
        observeWithFragment(userViewModel.getUserAccountInfo(),this){
            setOnSucceed { data->
                data?.let {
                    //钱包余额显示
                    walletBalance.setVisible()
                    // A missing balance is displayed as "0" rather than hiding the field.
                    walletBalance.setNumberText(userId,data.balance?:"0")
                    //虚拟币余额显示
                    walletCoin.setVisible()
                    // The coin value is prefixed with an approximately-equal sign.
                    walletCoin.setNumberText(userId,"\u2248${data.getCoinMoneyString()}")
                }
                if(data == null){
                    //钱包余额显示
                    walletBalance.setGone()
                    //虚拟币余额显示
                    walletCoin.setGone()
                }
            }
            // The fields are hidden only while the balance text is still empty, so values from an
            // earlier successful load stay visible after a later error.
            setOnError {
                val amount = walletBalance.text
                if(amount.isEmpty()){
                    //钱包余额显示
                    walletBalance.setGone()
                    //虚拟币余额显示
                    walletCoin.setGone()
                }
            }
        }
    }

    override fun initView() {
        toolbar.apply {
            initToolbar(getString(R.string.name_wallet)
                , R.menu.menu_tool_bar_more)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }

            setOnMenuItemClickListener {

                // Choice 1 opens the transaction bill. Any other choice shows a loading indicator
                // and starts the payment password check, whose observer in onCreate hides the
                // loading again.
                DialogBottomSheetWalletMenus.showWalletMenus(childFragmentManager).setOnCompleteListener { _, which ->
                    if (which == 1) {
                        findNavController().navigate(R.id.action_wallet_to_transactionsBill)
                    }else {
                        showLoading()
                        accountViewModel.checkUserPayPassword()
                    }
                }

                return@setOnMenuItemClickListener true
            }
        }

        // Every title uses a 500 ms throttle; an interval of 0 would let each click through.
        walletBalanceTitle.setOnClickListener(BalanceClickListener(500,this))
        walletCoinTitle.setOnClickListener(CoinClickListener(500,this))
        walletCardsTitle.setOnClickListener(BankCardClickListener(500,this))
        walletPaymentSecurityTitle.setOnClickListener(ComingSoonClickListener(500,this))
        helpCenterBtn.setOnClickListener(HelpCenterClickListener(500,this))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate with the fragment as owner, so it is active before any menu
        // choice triggers the check. Any result other than true, including null, opens the
        // set-password screen and passes WalletActivity's simple name. A result of true opens the
        // payment manager's default screen.
        accountViewModel.payPasswordResult.observe(this){result->
            hideLoading()
            if(result != true){
                PaymentManagerActivity.start(requireContext(),R.id.paymentManagerSetPassWordFragment,WalletActivity::class.java.simpleName)
            }else{
                //已经设置支付密码
                PaymentManagerActivity.start(requireContext())
            }
        }
    }
    // Drops clicks that arrive within interval ms of the last accepted one. With interval 500, a
    // click at 10,000 ms is accepted, one at 10,300 is dropped (300 < 500), and one at 10,600 is
    // accepted. lastClickTime changes only on accepted clicks, so dropped taps do not extend the
    // window.
    class BalanceClickListener(
        private val interval: Long,
        private val balance:WalletFragment
    ): View.OnClickListener {
        /**
         * Starts at 0, so the first click passes once elapsed time since boot exceeds the
         * interval.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if(interval==0L){
                balance.findNavController().navigate(R.id.action_wallet_to_balance)
            }else{
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                balance.findNavController().navigate(R.id.action_wallet_to_balance)
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
    // Same throttling as BalanceClickListener, but it starts CoinActivity instead of navigating.
    class CoinClickListener(
        private val interval: Long,
        private val coin:WalletFragment
    ): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if(interval==0L){
                coin.startActivity(Intent(coin.context,CoinActivity::class.java))
            }else{
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                coin.startActivity(Intent(coin.context,CoinActivity::class.java))
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
    // Routes by two user flags. A set payment password with no bound card opens password
    // verification, a bound card opens the bank card home, and neither opens card binding. Both
    // branches of onClick use this routing, and only the second throttles.
    class BankCardClickListener(
        private val interval: Long,
        private val bankCard:WalletFragment
    ): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if(interval==0L){
                if(UserDataManager.instance.isPayPasswordSet && !UserDataManager.instance.isBindBankCard){
                    BankCardsHomeActivity.start(bankCard.requireActivity,
                        R.id.paymentPasswordVerifyFragment)
                }else{
                    if(UserDataManager.instance.isBindBankCard){
                        BankCardsHomeActivity.start(bankCard.requireActivity)
                    }else{
                        BankCardsHomeActivity.start(bankCard.requireActivity,
                            R.id.bankCardBindFragment)
                    }
                }
            }else{
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                if(UserDataManager.instance.isPayPasswordSet && !UserDataManager.instance.isBindBankCard){
                    BankCardsHomeActivity.start(bankCard.requireActivity,
                        R.id.paymentPasswordVerifyFragment)
                }else{
                    //没有绑卡前往绑定
                    if(UserDataManager.instance.isBindBankCard){
                        BankCardsHomeActivity.start(bankCard.requireActivity)
                    }else{
                        BankCardsHomeActivity.start(bankCard.requireActivity,
                            R.id.bankCardBindFragment)
                    }
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
    // Only shows the stay-tuned prompt; HelpCenterClickListener does the same for the help button.
    class ComingSoonClickListener(
        private val interval: Long,
        private val comingSoon:WalletFragment
    ): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if(interval==0L){
                ToastHelper.instance.showToastText(comingSoon.getString(R.string.prompt_stay_tuned))
            }else{
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                ToastHelper.instance.showToastText(comingSoon.getString(R.string.prompt_stay_tuned))
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
    class HelpCenterClickListener(
        private val interval: Long,
        private val help:WalletFragment
    ): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if(interval==0L){
                ToastHelper.instance.showToastText(help.getString(R.string.prompt_stay_tuned))
            }else{
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                ToastHelper.instance.showToastText(help.getString(R.string.prompt_stay_tuned))
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
    // Requesting on every resume refreshes the balances after returning from the screens these
    // listeners open.
    override fun onResume() {
        super.onResume()
        requestUserBalance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
