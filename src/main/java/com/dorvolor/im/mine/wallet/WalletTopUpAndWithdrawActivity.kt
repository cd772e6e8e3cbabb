/*
 * Runs the wallet screen for topping up (type 5) and withdrawing (type 7), set up from the
 * TopUpAndWithdrawModel passed under the "model" extra. The custom number keyboard fills the
 * amount box, and its Pay button checks that a pay password is set and a card is bound before
 * payment starts; if either is missing, the bank card screen opens with request 20001, and its
 * result resumes payment in onActivityResult. The chosen card's id lives in the tag of the card
 * label view, which startPayment reads along with the amount box. Top-up goes through the cashier,
 * the top-up request and a pay-result screen, while withdrawal first fetches fees for the amount,
 * then opens the cashier, then sends the withdraw request.
 */
package com.dorvolor.im.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ApiResult
import app.repository.RepositoryProvider
import app.ui.ext.disableSoftInput
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.util.DeviceUtils
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.repository.AppConfigRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.mine.pay.PayResultHandlerActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.model.PayResultInfo
import com.dorvolor.im.mine.vm.BankCardViewModel
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.model.TopUpAndWithdrawModel
import com.dorvolor.im.widget.SecurityNumberKeyboardView
import kotlinx.coroutines.launch

/**
 * WalletTopUpAndWithdrawActivity
 * 功能描述:钱包充值与提现
 * 设计理念:钱包充值、提现的主界面
 */
class WalletTopUpAndWithdrawActivity : BaseActivity() {

    /**
     * Sends the top-up and withdraw requests once the cashier reports completion.
     */
    private val userViewModel: UserViewModel by viewModels()

    /**
     * Supplies the default bank card shown when the screen opens.
     */
    private val bankCardViewModel: BankCardViewModel by viewModels()
    /**
     * Source of the withdrawal fee and rate parameters fetched for the typed amount.
     */
    private val appConfigRepository: AppConfigRepository = RepositoryProvider.appConfigRepository
    /**
     * Business type from the launch model, kept so a payment can resume in onActivityResult when
     * the prerequisite flow returns with request 20001; stays null when no model was passed.
     */
    private var selectedType: Int? = null

    /**
     * 检查支付前提条件（是否设置支付密码和绑定银行卡，不能进行转账或提现）
     */
    private fun checkPaymentPrerequisites(type: Int): Boolean {
        // Returns true only when a pay password is set and a card is bound. With a password but no
        // card, the bank card screen opens on its password verification step; with neither, it
        // opens on the bind step. Both use request 20001 so the result resumes payment. With a
        // card but no password, nothing opens and false is returned.
        val isPayPasswordSet = UserDataManager.instance.isPayPasswordSet
        val isBindBankCard = UserDataManager.instance.isBindBankCard
        if (isPayPasswordSet && !isBindBankCard) {
            BankCardsHomeActivity.startWithType(this, type, 20001, R.id.paymentPasswordVerifyFragment)
        } else if (!isBindBankCard) {
            BankCardsHomeActivity.startWithType(this, type, 20001, R.id.bankCardBindFragment)
        }
        return isPayPasswordSet && isBindBankCard
    }

    /**
     * 收银台
     */
    private fun startPayment(type: Int) {
        // Does nothing on an empty amount. The card id comes from the label's tag, which only
        // showBankCard sets, so without a loaded or picked card a toast asks for one. Type 5 and
        // type 7 each have their own branch, and any other type has no effect.
        val paymentAmountEt = findViewById<AppCompatEditText>(R.id.amountInputBoxView)
        val priceStr = paymentAmountEt.text.toString()
        if (priceStr.isEmpty()) {
            return
        }
        val bankCardIdBt = findViewById<AppCompatTextView>(R.id.suTitleTv)
        if (bankCardIdBt.tag == null) {
            ToastHelper.instance.showToastText(getString(R.string.string_title_please_select_card))
        } else {
            val bid = bankCardIdBt.tag as String
            if (type == 5) {
                // For top-up the cashier shows only the amount and currency. Its complete listener
                // sends the top-up request, and a successful response carrying payInfo hands its
                // url and ext to the pay-result screen under request 30001; onActivityResult turns
                // that result into the success screen. A successful response without payInfo shows
                // nothing.
                PaymentFragment.create(
                    PaymentFragment.Payment(
                        price = priceStr,
                        business = type,
                        unit = DeviceUtils.getTurkeyCurrencySymbol()
                    ),
                    supportFragmentManager
                )
                    .setCompleteListener { _, _ ->
                        //充值
                        showLoading()
                        userViewModel.topUpMoney(priceStr, bid).observe(this) {
                            hideLoading()
                            if (it.isSuccessful) {
                                val data = it.data
                                data?.payInfo?.let { payInfo ->
                                    PayResultHandlerActivity.start(
                                        this,
                                        payInfo.url,
                                        payInfo.ext,
                                        FROM_WALLET_TOP_UP_AND_WITHDRAW_ACTIVITY
                                    )
                                }
                            } else {
                                // Any unsuccessful response gets a generic failure toast rather
                                // than a server message.
                                ToastHelper.instance.showToastText(getString(R.string.string_top_up_fail))
                            }
                        }
                    }
            }

            if (type == 7) {
                //提现业务
                val symbol = DeviceUtils.getTurkeyCurrencySymbol()
                showLoading()
                // The fee lookup runs in lifecycleScope, so it is cancelled if the activity is
                // destroyed before it returns; loading is hidden before the result is examined.
                lifecycleScope.launch {
                    // Fees for this exact amount are fetched before the cashier opens. On
                    // ApiResult.Failure, the message is toasted and no cashier appears.
                    val result = appConfigRepository.getBankCommonParams(priceStr)
                    hideLoading()
                    if (result is ApiResult.Success) {
                        Log.d("fetch", "--------onSuccess---------->")
                        val params = result.value
                        // A zero rate gets fixed text. Any other rate is printed with two decimals
                        // after a leading space, then the symbol, the minimum fee and " minimum
                        // for withdraw)"; for example, rate 1.5 starts the text with " 1.50%(".
                        val serviceRate = if (params.withdrawServiceRate == 0f) {
                            "\$0%(" + symbol + "0.00 minimum for withdraw)"
                        } else {
                            " %.2f".format(params.withdrawServiceRate) + "%(" + symbol + "${params.withdrawServiceMin} minimum for withdraw)"
                        }
                        // A null or empty fee is shown as the symbol followed by 0.00.
                        val serviceFee = if (!params.serviceFee.isNullOrEmpty()) {
                            symbol + "${params.serviceFee}"
                        } else {
                            "${symbol}0.00"
                        }
                        PaymentFragment.create(
                            PaymentFragment.Payment(
                                price = priceStr,
                                serviceFee = serviceFee,
                                serviceRate = serviceRate,
                                business = type,
                                unit = DeviceUtils.getTurkeyCurrencySymbol()
                            ),
                            supportFragmentManager
                        )
                            .setCompleteListener { _, _ ->
                                //确定提现
                                showLoading()
                                // Confirming the cashier sends the withdrawal, and any server
                                // message is toasted whether or not it succeeded. On success the
                                // result screen gets the record id, type 7 and the current card
                                // label text, and this screen finishes. data?.id!! throws if
                                // either data or id is null.
                                userViewModel.withdraw(priceStr, bid).observe(this@WalletTopUpAndWithdrawActivity) {
                                    hideLoading()
                                    it.msg?.let {
                                        ToastHelper.instance.showToastText(it)
                                    }
                                    if (it.isSuccessful && it.isNotNullOrEmpty()) {
                                        val data = it.data
                                        TransferAndWithdrawProcessResultActivity.start(
                                            this@WalletTopUpAndWithdrawActivity,
                                            data?.id!!,
                                            7,
                                            findViewById<AppCompatTextView>(R.id.suTitleTv).text.toString()
                                        )
                                        finish()
                                    }
                                }
                            }
                    }
                    // On failure the server message is toasted and no cashier opens.
                    if (result is ApiResult.Failure) {
                        Log.d("fetch", "--------onError---------->")
                        ToastHelper.instance.showToastText(result.msg)
                    }
                }

            }
        }
    }

    /**
     * 显示银行卡信息
     */
    private fun showBankCard(bankModel: BankCardModel?) {
        // Null input leaves the label unchanged. The label shows the brand and then the last four
        // digits, so number "6222000011112222" ends in "( 2222 )". The id stored in the tag is
        // what startPayment sends as the card id.
        bankModel?.let {
            val bankCardIdBt = findViewById<AppCompatTextView>(R.id.suTitleTv)
            bankCardIdBt.text = it.getCardBrand() + " ( " + it.number?.takeLast(4) + " )"
            bankCardIdBt.tag = it.id
        }
    }

    /**
     * 选择银行卡及支付结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both a plain card pick (10001) and the prerequisite flow (20001) return the chosen card
        // in the "model" extra. Only 20001 goes on to start payment with the saved type, and
        // selectedType!! throws if the screen had no launch model.
        if (resultCode == RESULT_OK && (requestCode == SELECT_BANK_CARD_REQUEST_CODE || requestCode == 20001)) {
            data?.let {
                showBankCard(it.getParcelableExtra<BankCardModel>("model"))
                if (requestCode == 20001) {
                    startPayment(selectedType!!)
                }
            }
        }
        //支付完成
        if (FROM_WALLET_TOP_UP_AND_WITHDRAW_ACTIVITY == requestCode && resultCode == RESULT_OK) {
            // Reached when the pay-result screen started with request 30001 returns OK with data.
            // The amount still in the input box is passed to the success screen, and this screen
            // finishes.
            data?.let {
                val resultInfo: PayResultInfo? = it.getParcelableExtra("payResultInfo")
                val paymentAmountEt = findViewById<AppCompatEditText>(R.id.amountInputBoxView)
                val priceStr = paymentAmountEt.text.toString()
                TopUpSucceedActivity.launch(this, priceStr)
                finish()
            }
        }
    }

    /**
     * Builds the screen from the launch model; without one, no views, listeners or keyboard are
     * set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_topup_and_withdraw_layout)

        val paymentAmountEt = findViewById<AppCompatEditText>(R.id.amountInputBoxView)
        // Keeps the system keyboard from opening, so the custom number keyboard is the only way to
        // type an amount.
        paymentAmountEt.disableSoftInput()
        //view数据
        val model = intent.getParcelableExtra<TopUpAndWithdrawModel>("model")
        model?.let {
            val mToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
            // barTitle!! throws if the model has no toolbar title.
            mToolbar.initToolbar(it.barTitle!!)
            //初始化效果
            mToolbar.setNavigationOnClickListener {
                finish()
            }

            val titleTv = findViewById<AppCompatTextView>(R.id.titleTv)
            titleTv.text = it.title
            val suTitleTv = findViewById<AppCompatTextView>(R.id.suTitleTv)
            suTitleTv.text = it.subTitle
            val subTitleTv2 = findViewById<AppCompatTextView>(R.id.subTitleTv2)
            subTitleTv2.text = it.subTitle2
            selectedType = model.type
            // 充值时隐藏提现相关的UI
            if (it.type == 5) {
                val withdrawGroup = findViewById<Group>(R.id.withdrawGroup)
                withdrawGroup.setGone()
            }
            //初始化数据
            showLoading()
            // The default card loads asynchronously and fills the label and tag when it arrives.
            // Until then the label shows subTitle and its tag is null, so pressing Pay only toasts
            // a request for a card.
            bankCardViewModel.getDefaultBankCard().observe(this) { bankModel ->
                hideLoading()
                showBankCard(bankModel)
            }

            val symbol = DeviceUtils.getTurkeyCurrencySymbol()
            val balance = UserDataManager.instance.balance
            // Withdrawal limits input by the balance. Any other type uses the custom keyboard with
            // a fixed six-character limit.
            if (it.type == 7) {
                // Only the exact strings "0" and "0.00" count as an empty balance. In that case
                // the keyboard, amount box and withdraw-all button are disabled and a toast
                // explains why.
                if (balance == "0" || balance == "0.00") {
                    val numberKeyBoardView =
                        findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView)
                    numberKeyBoardView.isEnabled = false
                    paymentAmountEt.isEnabled = false
                    val keyWithdrawAllBt = findViewById<AppCompatTextView>(R.id.withdrawAllBtn)
                    keyWithdrawAllBt.isEnabled = false
                    val message = "You don't have enough money"
                    ToastHelper.instance.showToastText(message)
                }
                // 显示“未提现”和“不可提现金额”的UI
                val balanceTv = findViewById<AppCompatTextView>(R.id.balanceTv)
                balanceTv.text = getString(
                    R.string.wallet_balance_format,
                    symbol,
                    balance
                )
                val withdrawGroup = findViewById<Group>(R.id.withdrawGroup)
                withdrawGroup.setVisible()
                //显示全部提现
                val keyboard = findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView)
                // The maximum input length is the length of the balance string, so "125.50" allows
                // six characters.
                keyboard.setUpEditText(paymentAmountEt, balance.length)
                val keyWithdrawAllBt = findViewById<AppCompatTextView>(R.id.withdrawAllBtn)
                // Withdraw-all copies the balance into the amount box and ignores repeat clicks
                // within 500 ms.
                keyWithdrawAllBt.setOnClickListener(
                    WithdrawAllClickListener(
                        500,
                        balance,
                        this
                    )
                )
                // A typed value above the balance is replaced by the balance with the cursor at
                // the end, so with balance "100.00" an input of "150" becomes "100.00".
                keyboard.input {
                    val text = it.toString()
                    //设置输入的最大值
                    if (text.isNotEmpty() && text.toDouble() > balance!!.toDouble()) {
                        paymentAmountEt.setText(balance)
                        paymentAmountEt.setSelection(balance.length)
                    }
                }
            } else {
                //禁止唤起系统输入框
                val keyboard: SecurityNumberKeyboardView =
                    findViewById(R.id.numberKeyBoardView)
                //初始化模式、方法
                keyboard.setUpEditText(
                    paymentAmountEt,
                    maxLength = 6
                )
            }
            //点击了银行卡列表
            val suTitleClickable = findViewById<AppCompatTextView>(R.id.suTitleTv)
            // Tapping the card label checks the prerequisites first, then opens the card list
            // under request 10001, with repeat taps within 500 ms ignored.
            suTitleClickable.setOnClickListener(BankCardClickListener(500, model, this))
            val sybomlTv = findViewById<AppCompatTextView>(R.id.sybomlTv)
            sybomlTv.text = DeviceUtils.getTurkeyCurrencySymbol()

            //数字键盘监听
            //点击了支付按钮
            val commitKeyboard =
                findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView)
            commitKeyboard.setCommitBtnText("Pay")
            // Pay runs the prerequisite check. When the check fails, the screens it opens come
            // back through request 20001 and resume startPayment, so payment starts directly here
            // only when both prerequisites are already in place.
            commitKeyboard.commit {
                val flag = checkPaymentPrerequisites(model.type)
                if (flag) {
                    startPayment(model.type)
                }
            }
        }
    }

    //全部提现监听
    class WithdrawAllClickListener(
        private val delay: Long,
        private val amount: String?,
        private val activity: WalletTopUpAndWithdrawActivity
    ) : View.OnClickListener {
        /**
         * Time of the last accepted click, taken from elapsedRealtime, which is monotonic and
         * unaffected by wall-clock changes. Starting at zero lets the first click through.
         */
        private var lastClickTime: Long = 0L

        /**
         * A zero delay turns the debounce off. Otherwise a click within delay ms of the last
         * accepted one is dropped; with 500, a second tap 300 ms later does nothing.
         */
        override fun onClick(v: View) {
            if (delay == 0L) {
                fillAmount()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) {
                return
            }
            fillAmount()
            lastClickTime = SystemClock.elapsedRealtime()
        }

        // 填入全部金额
        private fun fillAmount() {
            val amountInput = activity.findViewById<AppCompatEditText>(R.id.amountInputBoxView)
            amountInput.setText(amount)
            // amount!! throws if the balance was null.
            amountInput.setSelection(amount!!.length)
        }
    }

    /**
     * Opens the card list so a card can be picked, using the same debounce as
     * WithdrawAllClickListener. When the prerequisites are missing, checkPaymentPrerequisites
     * opens the bank card screen itself under 20001, so finishing that flow from here also starts
     * payment.
     */
    class BankCardClickListener(
        private val delay: Long,
        private val model: TopUpAndWithdrawModel,
        private val activity: WalletTopUpAndWithdrawActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                val flag = activity.checkPaymentPrerequisites(model.type)
                if (flag) {
                    BankCardsHomeActivity.startWithType(activity,model.type,SELECT_BANK_CARD_REQUEST_CODE)
                }
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) {
                return
            }
            val flag = activity.checkPaymentPrerequisites(model.type)
            if (flag) {
                BankCardsHomeActivity.startWithType(activity,model.type,SELECT_BANK_CARD_REQUEST_CODE)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * FROM_WALLET_TOP_UP_AND_WITHDRAW_ACTIVITY is the request code given to the pay-result screen
     * and matched in onActivityResult. SELECT_BANK_CARD_REQUEST_CODE marks a plain card pick, and
     * the prerequisite flow uses the literal 20001.
     */
    companion object {
        /**
         * 从 WalletTopUpAndWithdrawActivity 启动
         */
        const val FROM_WALLET_TOP_UP_AND_WITHDRAW_ACTIVITY: Int = 30001

        //选择银行卡的requestCode
        const val SELECT_BANK_CARD_REQUEST_CODE = 10_001

        fun start(
            context: Context,
            model: TopUpAndWithdrawModel,
        ) {
            val intent = Intent(context, WalletTopUpAndWithdrawActivity::class.java)
            // The model goes under "model", the key that onCreate reads back.
            intent.putExtra("model", model)
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
