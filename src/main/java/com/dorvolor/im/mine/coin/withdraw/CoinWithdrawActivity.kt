/*
 * Drives a coin withdrawal screen in one of two modes picked by the COIN_PLATFORM extra. Self mode
 * loads a coin by id and then sends the withdrawal through a PaymentChain check, a PaymentFragment
 * password panel and coinViewModel.coinWithdraw. Third-party mode loads payment info from a JSON
 * extra and opens a PaymentDialogFragment built from the returned PaymentVo. Both modes call
 * showCoin, which stores currentCoin and resets the form, and then applyPrefill, which fills the
 * address and amount and may lock them. An address of ten or more characters starts a handler poll
 * that fetches the service fee once typing has been idle for over 1800 ms; the result replaces
 * serviceFeeInfo and rewrites the amount, so the amount watcher recomputes arrivalAmount, which
 * together with the address text enables the withdraw button.
 */
package com.dorvolor.im.mine.coin.withdraw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.api.entity.me.CoinServiceFee
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.discover.nearby.NearbySortPopupWindow
import com.dorvolor.im.mine.coin.CoinChooseActivity
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.pay.PaymentDialogFragment
import com.dorvolor.im.pay.PaymentViewModel
import com.dorvolor.im.pay.PaymentVo
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.dorvolor.im.view.AddressDialog
import com.dorvolor.im.widget.AmountEditTextView
import app.ApiResult
import app.discover.nearby.TextChoiceListener
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.DecimalInputFilter
import app.utils.ToastHelper
import app.main.ui.feature.payment.PaymentChain
import com.blankj.utilcode.constant.PermissionConstants as PermissionGroups
import util.log.Logger
import java.math.BigDecimal

/**
 * 提币界面
 */
class CoinWithdrawActivity : BaseActivity() {

    /**
     * The platform constants select the branch taken in onCreate, and every launcher below writes
     * COIN_PLATFORM explicitly.
     */
    companion object {

        // 自身平台
        const val PLATFORM_SELF = 0

        // 三方平台
        const val PLATFORM_THIRD = 1

        /**
         * 正常启动模式
         */
        fun start(context: Context, address: String? = null) {
            // FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context. No COIN_ID
            // is passed, so onCreate requests no coin and only the address extra is shown.
            val intent =
                Intent(context, CoinWithdrawActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("COIN_PLATFORM", PLATFORM_SELF)
                    address?.let { putExtra("COIN_ADDRESS", it) }
                }
            context.startActivity(intent)
        }

        /**
         * The lock flags default to false and are written whenever they are non-null. A lock only
         * takes effect in applyPrefill, which runs after requestCoin succeeds, so a lock without
         * COIN_ID changes nothing. It also needs the matching value to be non-empty.
         */
        fun startWithOptions(
            context: Context,
            coinId: String? = null,
            address: String? = null,
            lockAddress: Boolean? = false,
            amount: String? = null,
            lockAmount: Boolean? = false,
        ) {
            val intent =
                Intent(context, CoinWithdrawActivity::class.java).apply {
                    putExtra("COIN_PLATFORM", PLATFORM_SELF)
                    coinId?.let { putExtra("COIN_ID", it) }
                    address?.let { putExtra("COIN_ADDRESS", it) }
                    lockAddress?.let { putExtra("COIN_LOCK_ADDRESS", it) }
                    amount?.let { putExtra("COIN_AMOUNT", it) }
                    lockAmount?.let { putExtra("COIN_LOCK_AMOUNT", it) }
                }
            context.startActivity(intent)
        }

        /**
         * Both locks are forced on, so applyPrefill freezes the receiving address and amount from
         * the payment info result. The caller receives the RESULT_OK that the paymentState
         * observer in onCreate sets for request code 1000.
         */
        fun startForPayment(
            context: Activity,
            data: String?,
        ) {
            val intent =
                Intent(context, CoinWithdrawActivity::class.java).apply {
                    putExtra("COIN_PLATFORM", PLATFORM_THIRD)
                    data?.let { putExtra("COIN_PAYMENT_INFO", it) }
                    putExtra("COIN_LOCK_ADDRESS", true)
                    putExtra("COIN_LOCK_AMOUNT", true)
                }
            context.startActivityForResult(intent, 1000)
        }
    }

    private val coinViewModel: CoinViewModel by viewModels()
    /**
     * Serves both the third-party payment info request and the paymentState stream observed in
     * onCreate.
     */
    private val paymentViewModel: PaymentViewModel by viewModels()

    /**
     * Set by showCoin and read by almost every handler. fetchServiceFee mutates its type,
     * serviceAmount and minAmount in place. While it is null, the scan and withdraw buttons only
     * show a choose-coin toast.
     */
    private var currentCoin: CoinEntity? = null

    // Current service fee info for calculation
    private var serviceFeeInfo: CoinServiceFee? = null

    /**
     * Set only by fetchPaymentInfo in third-party mode. The withdraw button shows a failure toast
     * while it is still null.
     */
    private var paymentVo: PaymentVo? = null

    // Last input time for real-time fee fetching
    private var lastInputTime = 0L
    /**
     * Copied from COIN_PLATFORM in onCreate after initView has run. The click handlers read it
     * when a click happens, not when they are set up.
     */
    private var platform = 0

    /**
     * The amount the recipient receives after the fee, computed by the amount watcher and clamped
     * to the range from zero to balance minus fee. Together with a non-empty address, a positive
     * value enables the withdraw button.
     */
    private var arrivalAmount: BigDecimal = BigDecimal.ZERO

    /**
     * Keeps addressRunnable from being posted twice. It is cleared when a poll starts and set
     * again only when that poll finally requests the fee.
     */
    private var addressCheckReady = true

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity. onDestroy removes any pending addressRunnable post.
     */
    private var addressHandler: Handler? = Handler()

    // Fetches the service fee once the address input has been idle long enough
    private var addressRunnable: Runnable? =
        object : Runnable {
            // Example: the first keystroke posts this at t=0 and it sees no idle time, so it
            // reposts for t=2000. If typing stopped at t=500, idle time there is 1500 ms, which is
            // not above 1800, so it reposts for t=4000. Idle time is then 3500 ms, so the fee is
            // fetched with the address as it reads at that moment.
            override fun run() {
                val curTime = System.currentTimeMillis()
                // Uses wall-clock time to match the lastInputTime stamps. With no coin loaded the
                // fetch is skipped, but the ready flag is still reset.
                if (curTime - lastInputTime > 1800L) {
                    currentCoin?.let {
                        val coinAddress = findViewById<AppCompatEditText>(R.id.withdrawAddress).text.toString()
                        fetchServiceFee(it.id, coinAddress)
                    }
                    addressCheckReady = true
                } else {
                    addressHandler?.postDelayed(this, 2000)
                }
            }
        }

    /**
     * Rebuilt by showCoin from coin.chain with the first entry marked selected, and handed to the
     * chain popup.
     */
    private var chainList = mutableListOf<FilterEntity>()
    /**
     * Sent with coinWithdraw. It is empty when the coin lists no chains.
     */
    private var selectedChain = ""

    /**
     * Checks only for a non-empty address and a positive arrivalAmount. The withdraw click handler
     * rechecks the coin, address and amount text when clicked.
     */
    private fun updateWithdrawButton() {
        val coinAddress = findViewById<AppCompatEditText>(R.id.withdrawAddress).text.toString()
        val tvCoinWithdraw = findViewById<MaterialButton>(R.id.withdrawButton)
        tvCoinWithdraw.isEnabled = coinAddress.isNotEmpty() && arrivalAmount > BigDecimal.ZERO
    }

    /**
     * Wires every listener before onCreate reads the intent. Text set later by onCreate, showCoin,
     * applyPrefill and fetchServiceFee therefore passes through the watchers below.
     */
    private fun initView() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.balance_withdraw))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val withdraw = findViewById<MaterialButton>(R.id.withdrawButton)
        withdraw.isEnabled = false

        val inputEditText = findViewById<AppCompatEditText>(R.id.withdrawAddress)
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only text of ten or more characters counts: it stamps lastInputTime, starts a poll
            // if none is pending and refreshes the button. Shorter text, including a cleared
            // field, changes nothing here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null s passes the first test, but its length falls back to 0, so it fails the
                // second.
                if (s?.isEmpty() != true && (s?.length ?: 0) >= 10) {
                    lastInputTime = System.currentTimeMillis()
                    if (addressCheckReady) {
                        addressCheckReady = false
                        addressRunnable?.let { addressHandler?.post(it) }
                    }
                    updateWithdrawButton()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 监听金额输入，计算到账数量
        val inputAmount = findViewById<AmountEditTextView>(R.id.withdrawAmount)
        inputAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recomputes the fee label, minimum tip and arrival amount on each change. The setText
            // calls in showCoin, applyPrefill and fetchServiceFee also land here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field zeroes the arrival. The fee label is zeroed only for a fee
                // type other than 1; for type 1 the fetched fee text stays.
                if (s?.isEmpty() == true) {
                    findViewById<AppCompatTextView>(R.id.withdrawArrival).text = "0.0 ${currentCoin?.name ?: ""}"
                    arrivalAmount = BigDecimal.ZERO
                    val feeInfo = serviceFeeInfo
                    if (feeInfo != null && feeInfo.type != 1) {
                        val serviceFeeView = findViewById<AppCompatTextView>(R.id.withdrawService)
                        serviceFeeView.text = "0.0"
                    }
                } else {
                    try {
                        // The balance comes from currentCoin.amount. BigDecimal throws on text it
                        // cannot parse, and the catch below turns that into a zero arrival.
                        val availableAmount = BigDecimal(currentCoin?.amount ?: "0.0")
                        // Before any fee info arrives the fee is taken as 0. Otherwise
                        // CoinServiceFee.getServiceFee receives the typed amount and the coin's
                        // decimalCount, which defaults to 8.
                        val serviceFee =
                            if (serviceFeeInfo != null) {
                                val coinAmount = s?.toString() ?: "0.0"
                                BigDecimal(
                                    serviceFeeInfo?.getServiceFee(
                                        coinAmount,
                                        currentCoin?.decimalCount ?: 8
                                    ) ?: "0.0"
                                )
                            } else {
                                BigDecimal("0.0")
                            }
                        val feeInfo = serviceFeeInfo
                        // For fee types other than 1, each keystroke refreshes the fee label and
                        // sets the minimum tip to fee plus minAmount. For example, a fee of 0.5
                        // with minAmount 10 shows 10.5.
                        if (feeInfo != null && feeInfo.type != 1) {
                            val minAmount = currentCoin?.minAmount ?: "0"
                            val amount = serviceFee.add(BigDecimal(minAmount)).stripTrailingZeros().toPlainString()

                            val serviceFeeView = findViewById<AppCompatTextView>(R.id.withdrawService)
                            serviceFeeView.text = serviceFee.stripTrailingZeros().toPlainString()

                            val tipView = findViewById<AppCompatTextView>(R.id.withdrawMinAmount)
                            val coinName = currentCoin?.name ?: ""
                            tipView.text =
                                getString(
                                    R.string.prompt_number_of_withdrawals,
                                    "$amount $coinName"
                                )
                        }

                        Logger.debug("amount:$availableAmount")
                        // Example with balance 100 and fee 2: an input of 50 gives 48. An input of
                        // 120 gives 118, which is capped at maxAmount 98. An input of 1.5 gives
                        // -0.5, so the result is 0. A non-positive balance, or a fee at or above
                        // the balance, also yields 0.
                        arrivalAmount =
                            if (availableAmount <= BigDecimal.ZERO) {
                                BigDecimal.ZERO
                            } else {
                                val inputAmount = BigDecimal(s?.toString() ?: "0.0")
                                Logger.debug("inputAmount:$inputAmount")
                                Logger.debug("serviceFee:$serviceFee")
                                val maxAmount = availableAmount.subtract(serviceFee)
                                val arriveAmount = inputAmount.subtract(serviceFee)
                                Logger.debug("arriveAmount:$arriveAmount")
                                if (arriveAmount > BigDecimal.ZERO) {
                                    if (maxAmount > BigDecimal.ZERO) {
                                        if (arriveAmount <= maxAmount) {
                                            arriveAmount
                                        } else {
                                            maxAmount
                                        }
                                    } else {
                                        BigDecimal.ZERO
                                    }
                                } else {
                                    BigDecimal.ZERO
                                }
                            }
                        val arriveAmountView = findViewById<AppCompatTextView>(R.id.withdrawArrival)
                        arriveAmountView.text =
                            "${arrivalAmount.stripTrailingZeros().toPlainString()} ${currentCoin?.name
                                ?: ""}"
                    } catch (e: Exception) {
                        Logger.error(e)
                        arrivalAmount = BigDecimal.ZERO
                        findViewById<AppCompatTextView>(R.id.withdrawArrival).text = "0.0 ${currentCoin?.name ?: ""}"
                    }
                }
                // Runs after every branch, including the catch, so the button follows
                // arrivalAmount on each edit.
                updateWithdrawButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Created once per screen and used by the withdraw click handler. Its run call receives
        // the typed amount, and prepareWithdraw is reached only through the callback passed to it.
        val chain = PaymentChain(this, null)

        // 选择币种
        val coinChooseButton = findViewById<AppCompatTextView>(R.id.coinChooseTitle)
        coinChooseButton.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            // Each click listener keeps its own lastClickTime and ignores clicks within 500 ms of
            // the last accepted one. elapsedRealtime is used, so wall-clock changes do not affect
            // the check.
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // The loaded coin's id is passed as the preselected entry, or null when no coin is
                // loaded. The chosen coin comes back through onActivityResult.
                val selectedList = currentCoin?.let { arrayListOf(it.id) }

                CoinChooseActivity.start(
                    this@CoinWithdrawActivity,
                    0,
                    selectedList
                )
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        // 扫码
        val scan = findViewById<AppCompatTextView>(R.id.withdrawAddressScan)
        scan.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // Scanning requires a coin to be loaded first.
                val coin = currentCoin
                if (coin == null) {
                    ToastHelper.instance.showToastText(getString(R.string.coin_withdraw_choose))
                } else {
                    requestCameraPermission()
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        // 全部
        val all = findViewById<AppCompatTextView>(R.id.withdrawAvailableAll)
        all.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                val inputAmount = findViewById<AmountEditTextView>(R.id.withdrawAmount)
                // Writes the full balance in plain form; for example, 100.50000 becomes 100.5. The
                // amount watcher then subtracts the fee and caps the arrival at balance minus fee.
                val amount = BigDecimal(currentCoin?.amount ?: "0")
                inputAmount.setText(amount.stripTrailingZeros().toPlainString())
                inputAmount.setSelection(inputAmount.text?.length ?: 0)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        // 提币
        val withdraw_button = findViewById<MaterialButton>(R.id.withdrawButton)
        withdraw_button.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // Checks the coin, then the address, then the amount, and toasts for the first one
                // missing. The enabled state alone reflects only the address and arrivalAmount.
                val coinAddress = findViewById<AppCompatEditText>(R.id.withdrawAddress).text.toString()
                val coinAmount = findViewById<AmountEditTextView>(R.id.withdrawAmount).text.toString()
                if (currentCoin == null) {
                    ToastHelper.instance.showToastText(getString(R.string.coin_withdraw_choose))
                } else if (TextUtils.isEmpty(coinAddress)) {
                    ToastHelper.instance.showToastText(getString(R.string.coin_prompt_input_coin_address))
                } else if (TextUtils.isEmpty(coinAmount)) {
                    ToastHelper.instance.showToastText(getString(R.string.coin_prompt_input_coin_amount))
                } else {
                    // Third-party mode opens PaymentDialogFragment with the fetched PaymentVo.
                    // This screen reacts to the outcome only through the paymentState observer in
                    // onCreate.
                    if (platform == PLATFORM_THIRD) {
                        paymentVo?.let {
                            val fragment = PaymentDialogFragment.newInstance(it)
                            fragment.show(
                                supportFragmentManager,
                                fragment.javaClass.name
                            )
                        }
                        if (paymentVo == null) {
                            ToastHelper.instance.showToastText("Failed to obtain payment information")
                        }
                    } else {
                        // The typed amount text, not arrivalAmount, is passed on to
                        // prepareWithdraw and later to coinWithdraw.
                        chain.run(coinAmount, true) {
                            prepareWithdraw(coinAmount, coinAddress)
                        }
                    }
                }
                // The timestamp is updated even when validation fails, so a repeated click within
                // 500 ms is still ignored.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        // Chain
        val chainSelect = findViewById<AppCompatTextView>(R.id.coinChain)
        chainSelect.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // The popup is anchored to the chain_select view. The chosen id becomes
                // selectedChain and the label text, and withdraw() sends it.
                NearbySortPopupWindow(v.context).apply {
                    setItems(chainList)
                    setSortListener(object : TextChoiceListener {
                        override fun onTextChosen(id: String) {
                            selectedChain = id
                            val chainSelectPop =
                                this@CoinWithdrawActivity.findViewById<AppCompatTextView>(R.id.coinChain)
                            chainSelectPop.text = id
                        }
                    })
                }.showPopupWindow(findViewById<AppCompatTextView>(R.id.chain_select))
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    /**
     * 预设信息
     */
    private fun applyPrefill(
        address: String,
        amount: String,
    ) {
        // The address is always written, even when empty, which runs the address watcher. A lock
        // needs both the intent flag and a non-empty value. Locking the address also disables coin
        // choosing and scanning, so the coin cannot change under a fixed address.
        findViewById<AppCompatEditText>(R.id.withdrawAddress).setText(address)
        val locked = intent.getBooleanExtra("COIN_LOCK_ADDRESS", false)
        if (locked && address.isNotEmpty()) {
            findViewById<AppCompatTextView>(R.id.coinChooseTitle).isEnabled = false
            findViewById<AppCompatTextView>(R.id.withdrawAddressScan).isEnabled = false
            findViewById<AppCompatEditText>(R.id.withdrawAddress).isEnabled = false
        }
        // Writing the amount runs the amount watcher, so the arrival and fee labels reflect the
        // prefilled value at once.
        findViewById<AmountEditTextView>(R.id.withdrawAmount)
            .setText(amount)

        val lockAmount = intent.getBooleanExtra("COIN_LOCK_AMOUNT", false)
        if (lockAmount && amount.isNotEmpty()) {
            findViewById<AmountEditTextView>(R.id.withdrawAmount).isEnabled = false
            findViewById<AppCompatTextView>(R.id.withdrawAvailableAll).isEnabled = false
        }
    }

    /**
     * 拉起支付面板
     */
    private fun prepareWithdraw(
        coinAmount: String,
        address: String,
    ) {
        // The fee and ratio shown in the panel come from CoinEntity's own helpers, not from
        // serviceFeeInfo.
        val withdrawal = "$coinAmount ${currentCoin?.name ?: ""}"
        val fee = currentCoin?.getServiceFee(coinAmount) ?: "0.0"

        val payment = PaymentFragment.Payment(
            price = coinAmount,
            unit = currentCoin?.name ?: "",
            serviceFee = fee,
            serviceRate = currentCoin?.getServiceRatio() ?: "", // 手续费比例
            business = 103,
            recipientName = address,
            currencyType = 103,
            isSubTitleVisible = true,
        )

        // The complete listener sends the withdrawal with the password, using the amount and
        // address captured when the panel opened. The click listener shows an address in an
        // AddressDialog.
        PaymentFragment.create(payment, supportFragmentManager).apply {
            setCompleteListener { password, payment ->
                withdraw(password, coinAmount, address)
            }

            setClickListener { fragment, address ->
                AddressDialog(fragment).showContent(address)
            }
        }
    }

    /**
     * Sends the COIN_PAYMENT_INFO JSON under the name apipay. An empty string is sent when the
     * extra is missing.
     */
    private fun fetchPaymentInfo() {
        showLoading()

        val json = intent.getStringExtra("COIN_PAYMENT_INFO") ?: ""
        paymentViewModel.paymentInfo(json, "apipay").observe(this) {
            if (it is ApiResult.Success) {
                // 获取详情
                Log.d("fetch", "--------onSuccess---------->")
                val result = it.value
                hideLoading()
                // Set before showCoin and applyPrefill, so the amount watcher computes the arrival
                // with this fee when the amount is prefilled.
                serviceFeeInfo = CoinServiceFee(result.serviceFee, "0", 1)
                // Builds a CoinEntity from the result fields so the same showCoin path lays out
                // the form. showCoin clears the amount, and applyPrefill writes it back below.
                showCoin(
                    CoinEntity(
                        result.coinId,
                        result.coinId,
                        0,
                        result.userBalance ?: "0",
                        result.coinName,
                        null,
                        result.receiveAddress,
                        "",
                        result.serviceFee,
                        0,
                        "0.0",
                        false,
                        null,
                        null,
                        null,
                        null
                    )
                )
                // Kept for the withdraw button, which opens PaymentDialogFragment with it.
                paymentVo =
                    PaymentVo(
                        "apipay",
                        json,
                        getString(R.string.string_transfer_to),
                        result.amount ?: "0",
                        result.serviceFee,
                        1,
                        result.receiveAddress,
                        result.coinName,
                        "",
                        ""
                    )

                // Runs last, after showCoin has reset the fields. With both locks set by
                // startForPayment, a non-empty address and amount become read-only.
                applyPrefill(result.receiveAddress, result.amount ?: "0")
            }
            // End and Failure are handled alike: hide the loading view and toast the message.
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                val error = it.code
                val errorMsg = it.msg
                hideLoading()
                ToastHelper.instance.showToastText(errorMsg)
            }
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                val error = it.code
                val errorMsg = it.msg
                hideLoading()
                ToastHelper.instance.showToastText(errorMsg)
            }
        }
    }

    /**
     * 请求指定币种
     */
    private fun requestCoin(id: String) {
        // On success the detail is copied into a new CoinEntity and shown, and then the intent's
        // address and amount are prefilled. A null body hides loading and shows a network error
        // toast.
        showLoading()

        coinViewModel.coinDetail(id).observeWithOwner(this) {
            setOnSucceed {
                hideLoading()
                it?.let { onResult ->
                    showCoin(
                        onResult.let { entity ->
                            CoinEntity(
                                entity.coinId,
                                entity.coinId,
                                entity.type,
                                entity.amount,
                                entity.name,
                                null,
                                entity.address,
                                entity.desc,
                                entity.serviceAmount,
                                entity.decimalAmount,
                                entity.minAmount,
                                false,
                                entity.icon,
                                null,
                                null,
                                entity.chain
                            )
                        }
                    )

                    // Prefill must follow showCoin, because showCoin clears the amount field.
                    val address = intent.getStringExtra("COIN_ADDRESS") ?: ""
                    val amount = intent.getStringExtra("COIN_AMOUNT") ?: ""
                    applyPrefill(address, amount)
                } ?: let {
                    ToastHelper.instance.showToastText(getString(R.string.network_error))
                }
            }
            setOnError {
                hideLoading()
            }
        }
    }

    /**
     * 查询手续费
     */
    private fun fetchServiceFee(
        id: String,
        address: String,
    ) {
        // Each call observes a new LiveData from coinServiceFee. The result fills the fee label,
        // copies type, serviceAmount and minAmount into currentCoin, and replaces serviceFeeInfo,
        // so later tips use these values.
        coinViewModel.coinServiceFee(id, address).observe(this) {
            if (it is ApiResult.Success) {
                // 获取详情
                Log.d("fetch", "--------onSuccess---------->")
                val result = it.value
                val inputAmount = findViewById<AmountEditTextView>(R.id.withdrawAmount)
                val coinAmount = inputAmount.text.toString()
                // An empty amount field is priced as 0.0.
                val feeAmount = if (TextUtils.isEmpty(coinAmount)) "0.0" else coinAmount
                val currentServiceFee = result.getServiceFee(feeAmount, currentCoin?.decimalCount ?: 8)
                val serviceFee = findViewById<AppCompatTextView>(R.id.withdrawService)
                serviceFee.text = currentServiceFee
                currentCoin?.type = result.type
                currentCoin?.serviceAmount = result.serviceAmount
                currentCoin?.minAmount = result.minAmount

                serviceFeeInfo = result

                // For type 1 the minimum is the fee plus minAmount; for example, 0.5 and 10 give
                // 10.5. For other types minAmount alone is shown, and the amount watcher rewrites
                // the tip as fee plus minAmount once an amount is typed.
                val amount = if (result.type == 1) {
                    BigDecimal(currentServiceFee).add(BigDecimal(currentCoin?.minAmount ?: "0.00"))
                        .stripTrailingZeros().toPlainString()
                } else {
                    BigDecimal(currentCoin?.minAmount ?: "0.00").stripTrailingZeros().toPlainString()
                }

                findViewById<AmountEditTextView>(
                    R.id.withdrawAmount
                ).hint = getString(R.string.coin_withdraw_amount_hint, amount)

                val tipView = findViewById<AppCompatTextView>(R.id.withdrawMinAmount)
                val coinName = currentCoin?.name ?: ""
                tipView.text =
                    getString(
                        R.string.prompt_number_of_withdrawals,
                        "$amount $coinName"
                    )

                // 面额变化
                if (!TextUtils.isEmpty(coinAmount)) {
                    findViewById<AmountEditTextView>(
                        R.id.withdrawAmount
                    ).setText(coinAmount)
                }
            }
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                val error = it.code
                val errorMsg = it.msg
                ToastHelper.instance.showToastText(errorMsg)
            }
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                val error = it.code
                val errorMsg = it.msg
                ToastHelper.instance.showToastText(errorMsg)
            }
        }
    }

    /**
     * Resets the form for the given coin. The hint becomes serviceAmount plus minAmount (0.5 plus
     * 10 gives 10.5), the labels show the balance, fee and name, and the input's decimal places
     * are capped at decimalCount.
     */
    private fun showCoin(coin: CoinEntity) {
        currentCoin = coin

        val chooseView = findViewById<AppCompatTextView>(R.id.coinChoose)
        chooseView.text = coin.name

        val serviceAmount = coin.serviceAmount
        val minAmount = coin.minAmount

        val totalWithdrawAmount = BigDecimal(serviceAmount ?: "0").add(BigDecimal(minAmount ?: "0"))
        findViewById<AmountEditTextView>(
            R.id.withdrawAmount
        ).hint = getString(R.string.coin_withdraw_amount_hint, totalWithdrawAmount)
        // Clearing runs the watcher's empty branch, which zeroes arrivalAmount and so disables the
        // button.
        findViewById<AmountEditTextView>(
            R.id.withdrawAmount
        ).setText("")

        // Coin name
        val available = findViewById<AppCompatTextView>(R.id.withdrawAmountUnit)
        available.text = coin.name

        // Coin count
        val withdrawable = findViewById<AppCompatTextView>(R.id.withdrawAvailable)
        withdrawable.text = getString(R.string.coin_withdraw_available, coin.amount, coin.name)

        // Service amount and unit
        val serviceAmt = findViewById<AppCompatTextView>(R.id.withdrawService)
        serviceAmt.text = coin.serviceAmount
        val serviceType = findViewById<AppCompatTextView>(R.id.withdrawServiceUnit)
        serviceType.text = coin.name

        // Arrive amount
        val arriveAmount = findViewById<AppCompatTextView>(R.id.withdrawArrival)
        arriveAmount.text = "0 ${coin.name}"

        // Number of withdrawals
        val tipView = findViewById<AppCompatTextView>(R.id.withdrawMinAmount)
        tipView.text =
            getString(
                R.string.prompt_number_of_withdrawals,
                "${coin.minAmount ?: "0.0"}${coin.name}",
            )

        // 设置输入框精度
        applyDecimalLimit(coin.decimalCount)

        // Chain
        coin.chain?.let {
            // A non-empty list preselects its first chain and shows the chain group. An empty
            // list, or a null one handled below, clears selectedChain and hides the group.
            if (it.isNotEmpty()) {
                chainList.clear()
                it.forEach { chain ->
                    chainList.add(FilterEntity(chain, chain, false, 0))
                }
                chainList[0].isSelected = true
                selectedChain = it[0]
                val chainSelectPop = findViewById<AppCompatTextView>(R.id.coinChain)
                chainSelectPop.text = it[0]

                val chainGroup = findViewById<Group>(R.id.coinChainGroup)
                chainGroup.setVisible()
            } else {
                selectedChain = ""

                val chainGroup = findViewById<Group>(R.id.coinChainGroup)
                chainGroup.setGone()
            }
        }

        if (coin.chain == null) {
            selectedChain = ""

            val chainGroup = findViewById<Group>(R.id.coinChainGroup)
            chainGroup.setGone()
        }
    }

    /**
     * Assigns a new filter array, so filters set on the view earlier are replaced each time a coin
     * is shown.
     */
    private fun applyDecimalLimit(maxDecimalCount: Int) {
        val decimalFilter = DecimalInputFilter()
        decimalFilter.setDecimalDigits(maxDecimalCount)
        findViewById<AmountEditTextView>(R.id.withdrawAmount).filters =
            arrayOf(decimalFilter)
    }

    /**
     * 扫码相关
     */
    private fun requestCameraPermission() {
        // On grant this opens the QR scanner. A permanent denial opens the app settings page, and
        // a plain denial does nothing. onActivityResult below acts only on request code 1333.
        PermissionUtils.permission(
            *PermissionGroups.getPermissions("CAMERA"),
        ).apply {
            callback(
                object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>) {
                        ScanQrCodeActivity.startScan(this@CoinWithdrawActivity, false, 1)
                    }

                    override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                        if (deniedForever.size > 0) {
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                }
            )
        }.request()
    }

    /**
     * Sends the coin id, address, an empty string, the amount, the password and selectedChain.
     * Success opens the result page and finishes this screen; an error only hides loading.
     */
    private fun withdraw(
        password: String,
        amount: String,
        address: String,
    ) {
        showLoading()
        currentCoin?.let { coin ->
            coinViewModel.coinWithdraw(coin.id, address, "", amount, password, selectedChain).observeWithOwner(this) {
                setOnSucceed {
                    hideLoading()
                    CoinWithdrawResultActivity.start(this@CoinWithdrawActivity, amount, coin.name)
                    finish()
                }
                setOnError {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. For request 1333 the chosen CoinEntity arrives
     * under COIN_CHOICE_SINGLE_RESULT.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 从币种选择界面返回
            1333 -> {
                val coin = data?.getParcelableExtra<CoinEntity>("COIN_CHOICE_SINGLE_RESULT")
                coin?.let { coin ->
                    currentCoin = coin

                    // showCoin resets the form for the chosen coin. The fee is fetched again only
                    // when an address is already typed, because the fee request takes the address.
                    showCoin(coin)

                    // 重新获取手续费
                    val address = findViewById<AppCompatEditText>(R.id.withdrawAddress).text.toString()
                    if (!TextUtils.isEmpty(address)) {
                        fetchServiceFee(coin.id, address)
                    }
                }
            }
        }
    }

    /**
     * initView runs before the intent is read, so every value written afterwards passes through
     * the watchers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_withdraw)

        initView()

        platform = intent.getIntExtra("COIN_PLATFORM", 0)

        if (platform == PLATFORM_THIRD) {
            fetchPaymentInfo()
        } else {
            // requestCoin is asynchronous, so the placeholders below are written first and
            // replaced by showCoin when the request succeeds. currentCoin is still null here, so
            // the tip has no coin name.
            val id = intent?.getStringExtra("COIN_ID")
            id?.let { requestCoin(it) }

            findViewById<AmountEditTextView>(R.id.withdrawAmount).setText("")
            findViewById<AmountEditTextView>(
                R.id.withdrawAmount
            ).hint = getString(R.string.coin_withdraw_amount_hint, "0.00")

            findViewById<AppCompatTextView>(R.id.withdrawAvailable).text =
                getString(R.string.coin_withdraw_available, "0.00", "")
            findViewById<AppCompatTextView>(R.id.withdrawService).text = "0.00"

            val tipView = findViewById<AppCompatTextView>(R.id.withdrawMinAmount)
            val coinName = currentCoin?.name ?: ""
            tipView.text =
                getString(
                    R.string.prompt_number_of_withdrawals,
                    "0.00 $coinName"
                )

            // The address extra is also written directly here, so it appears even when no COIN_ID
            // was passed.
            intent?.getStringExtra("COIN_ADDRESS")?.let {
                findViewById<AppCompatEditText>(R.id.withdrawAddress).setText(it)
            }
        }

        // A completed third-party payment ends this screen with RESULT_OK and opens the result
        // page.
        paymentViewModel.paymentState.observe(this) {
            CoinWithdrawResultActivity.start(this@CoinWithdrawActivity, it.amount ?: "0", it.coinName)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Removes any pending poll, so the runnable does not touch views or fetch after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        addressRunnable?.let {
            addressHandler?.removeCallbacks(it)
        }
        super.onDestroy()
    }

    /**
     * Replaces the address text from the new intent and clears it when the extra is absent.
     * getIntent() is not updated here, so later applyPrefill lock checks still read the original
     * intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val address = findViewById<AppCompatEditText>(R.id.withdrawAddress)
            address.setText(it.getStringExtra("COIN_ADDRESS") ?: "")
        }
    }
}
