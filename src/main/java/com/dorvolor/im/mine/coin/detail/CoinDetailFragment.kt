/*
 * Loads one coin's details for the "COIN_ID" argument and shows them, with toolbar back navigation
 * and deposit, withdraw, transfer and exchange buttons. initView wires the toolbar and buttons.
 * onActivityCreated shows a loading indicator and calls requestCoin, which observes
 * CoinViewModel.coinDetail. On success the result is passed to bindCoin, which fills the icon,
 * title, totals and balances.
 */
package com.dorvolor.im.mine.coin.detail

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.viewModels
import app.ui.ext.initToolbar
import app.ui.ext.loadCircle
import app.ui.ext.observeWithFragment
import app.ui.ext.popBackStackIfMatch
import app.util.DeviceUtils
import app.utils.ToastHelper
import com.dorvolor.api.entity.me.MyCoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import kotlinx.android.synthetic.main.fragment_coin_detail.*

/**
 * 币种详情
 */
class CoinDetailFragment : BaseFragment() {

    // Scoped to this fragment by viewModels(), so it is created on first access.
    private val viewModel: CoinViewModel by viewModels()

    // Read once when the fragment is constructed; bindCoin puts it before the money value.
    private val unit = DeviceUtils.getTurkeyCurrencySymbol()

    override fun getLayoutId() = R.layout.fragment_coin_detail

    override fun initView() {
        toolbar.initToolbar("", navIcon = R.drawable.ic_back_white)
        toolbar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.coinDetailFragment)
        }
        val coinId = arguments?.getString("COIN_ID") ?: ""
        // All four buttons share the 500 ms throttle; deposit and withdraw pass the coin id on,
        // while transfer and exchange only show a toast.
        coinDeposit.clickWithTrigger(500L) {
            ReceiveMoneyActivity.start(requireActivity, 1, coinId)
        }
        coinWithdraw.clickWithTrigger(500L) {
            CoinWithdrawActivity.startWithOptions(requireActivity, coinId)
        }
        coinTransfer.clickWithTrigger(500L) {
            ToastHelper.instance.showToastText(getString(R.string.prompt_stay_tuned))
        }
        coinExchange.clickWithTrigger(500L) {
            ToastHelper.instance.showToastText(getString(R.string.prompt_stay_tuned))
        }
    }

    /**
     * Runs [block] on click, ignoring clicks that come within [delay] ms of the last handled one.
     */
    private inline fun View.clickWithTrigger(delay: Long = 500L, crossinline block: () -> Unit) {
        setOnClickListener(object : View.OnClickListener {
            // Held per listener instance, so each view throttles on its own.
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // A delay of zero turns the throttle off and runs every click.
                if (delay == 0L) {
                    block()
                    return
                }
                // With a 500 ms delay, a click handled at 1000 blocks one at 1300 (300 < 500), and
                // one at 1600 runs again.
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                block()
                // Stamped after block returns, so the window is counted from when the handler
                // finishes.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLoading()
        requestCoin()
    }

    private fun requestCoin() {
        val coinId = arguments?.getString("COIN_ID") ?: ""
        viewModel.coinDetail(coinId).observeWithFragment(this) {
            setOnSucceed { coin ->
                hideLoading()
                // A null result still hides the loading indicator but leaves the views unbound.
                coin ?: return@setOnSucceed
                bindCoin(coin)
            }
            setOnError {
                hideLoading()
            }
        }
    }

    private fun bindCoin(coin: MyCoinEntity) {
        coinIcon.loadCircle(
            coin.icon?.max ?: ""
        )
        titleView.text =
            coin.name
        coinTotal.text =
            getString(R.string.coin_total_assets, coin.name)
        coinValue
            .setNumberText(
                unit,
                coin.getMoneyString()
            )
        coinAvailable
            .text =
            coin.getAmountString()
        // The frozen amount is what appears as the confirming balance.
        coinConfirming
            .text =
            coin.getFreezeAmountString()
    }
}
