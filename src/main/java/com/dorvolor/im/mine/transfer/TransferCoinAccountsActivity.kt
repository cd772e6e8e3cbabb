/*
 * Lets the user send a chosen coin to a single recipient, who is named by the "uid" extra. Setup
 * shows the recipient, wires the keypad and click handlers, then loads the coin list and selects
 * the first coin. Every later step reads the shared currentCoin: the keypad commit handler, the
 * text watcher that previews the arrival amount, both click listeners and the payment flow. A
 * committed amount goes through the payment chain, then to the payment sheet for a password, then
 * to coinWithdraw, and it ends in finishWithResult. onActivityResult re-enters that flow or swaps
 * the coin when other screens return.
 */
package com.dorvolor.im.mine.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import app.crypto.CounterState
import app.main.ui.feature.payment.PaymentChain
import app.ui.ext.disableSoftInput
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatarWithName
import app.ui.ext.observeWithOwner
import app.utils.ToastHelper
import cn.wildfirechat.model.UserInfo
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.userDisplayName
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.coin.CoinChooseActivity
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.model.PayResultInfo
import com.dorvolor.im.mine.wallet.TransferAndWithdrawProcessResultActivity
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.widget.AmountEditTextView
import com.dorvolor.im.widget.SecurityNumberKeyboardView
import java.math.BigDecimal
import java.math.RoundingMode

class TransferCoinAccountsActivity:BaseActivity() {
    val viewModel: CoinViewModel by viewModels()

    /**
     * Stays null until loadCoinList succeeds or a coin comes back from the chooser, so every
     * reader either null-checks it or falls back to defaults such as "0" and 8 decimals.
     */
    var currentCoin: CoinEntity? = null
    /**
     * Looked up with the "uid" extra; its display name is passed to the payment sheet as
     * recipientName.
     */
    var recipient: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_coin_accounts_layout)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.string_transfer_title))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        intent.getIntExtra("type", 102)
        val uid = intent.getStringExtra("uid") ?: ""
        // An empty uid is passed when the extra is absent.
        recipient = StChatManager.instance.getUserInfo(uid, true)
        // finish() does not return from onCreate, so the rest of setup still runs, which is why
        // the recipient views below are guarded again.
        if (recipient == null) {
            finish()
        }
        val chain = PaymentChain(this, null)
        if (recipient != null) {
            val image = findViewById<AppCompatImageView>(R.id.toUserAvatarImg)
            loadAvatarWithName(image, recipient!!.portrait, recipient!!.userDisplayName())
            findViewById<TextView>(R.id.toUserNameTv).text = recipient!!.userDisplayName()
        }
        val securityNumberKeyboardView = findViewById<SecurityNumberKeyboardView>(R.id.keyboard_view)
        val editText = findViewById<AmountEditTextView>(R.id.amountInputBoxView)
        securityNumberKeyboardView.setUpEditText(editText, 18, 9)
        // Runs when the keypad commits: it checks the amount against the minimum and the fee
        // before starting payment, and otherwise shows the minimum-amount prompt text as a toast.
        securityNumberKeyboardView.commit {
            val amount = findViewById<AmountEditTextView>(R.id.amountInputBoxView).text.toString()
            // An empty field counts as zero, so it always fails a minimum above zero.
            val bigDecimalAmount = if (amount.isEmpty()) BigDecimal.ZERO else BigDecimal(amount)
            // Type 1 charges a fixed fee, type 2 a fee proportional to the amount
            val serviceFee = when(currentCoin?.type) {
                1 ->
                    BigDecimal(currentCoin?.serviceAmount ?: "0")

                2 ->
                    BigDecimal(currentCoin?.serviceAmount ?: "0").multiply(bigDecimalAmount)

                else ->
                    BigDecimal.ZERO
            }
            // Example with minAmount "10" and a fixed fee "1": 5 fails the minimum, 10 passes both
            // checks; with a proportional fee "0.01", 10 passes because 10 > 0.1.
            val minAmount = BigDecimal(currentCoin?.minAmount ?: "0")
            if (bigDecimalAmount >= minAmount &&
                bigDecimalAmount > serviceFee) {
                // The payment sheet opens only through this callback, so preparePayment is reached
                // from here or from onActivityResult.
                chain.run(amount, true) {
                    preparePayment()
                }
            } else {
                ToastHelper.instance.showToastText(findViewById<AppCompatTextView>(
                    R.id.tvMinAmount
                ).text.toString())
            }
        }
        val textWatcher = object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Recomputes the arrival preview on every edit, including the programmatic setText
            // calls from the max-amount listener and the coin-change handler.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                val amount = if (text.isEmpty() ) BigDecimal.ZERO else BigDecimal(text)
                // The fee is rounded up to the coin's decimalCount. Example: rate 0.001 on 1.5
                // with 3 decimals gives 0.0015, which rounds up to 0.002.
                val serviceFee = when(currentCoin?.type) {
                    2 ->
                        if (text.isEmpty())
                            BigDecimal.ZERO
                        else
                            BigDecimal(currentCoin?.serviceAmount ?: "0").multiply(amount)
                                .setScale(currentCoin?.decimalCount ?: 8, RoundingMode.UP)

                    // A fixed fee still applies when the field is empty, so arrive goes negative
                    // and the branch below shows 0.
                    1 ->
                        BigDecimal(currentCoin?.serviceAmount ?: "0").setScale(currentCoin?.decimalCount ?: 8, RoundingMode.UP)

                    else ->
                        BigDecimal.ZERO

                }
                // Example: proportional rate 0.01 and amount 100 give a fee of 1.00 and an arrival
                // of 99.
                val arrive = amount.subtract(serviceFee)
                val arrivePromptText = StringBuilder()
                    .append(
                        getString(
                            R.string.coin_withdraw_arrival
                        )
                    )
                    .append(" ")
                // A result of zero or less is shown as 0 rather than a negative number; the fee
                // part of the text still shows the full fee.
                if (arrive.compareTo(BigDecimal.ZERO) > 0) {
                    val decimalCount = currentCoin?.decimalCount ?: 8
                    arrivePromptText.append(arrive.setScale(decimalCount, RoundingMode.UP).stripTrailingZeros().toPlainString())
                } else {
                    arrivePromptText.append(BigDecimal.ZERO)
                }
                arrivePromptText.append(" ")
                    .append(currentCoin?.name ?: "")
                    .append(" ")
                    .append("(")
                    .append(getString(
                        R.string.coin_withdraw_service_fee)
                    )
                    .append(" ").append(
                        serviceFee.stripTrailingZeros().toPlainString()
                    ).append(" ").append(currentCoin?.name ?: "")
                    .append(")")
                findViewById<AppCompatTextView>(R.id.tvArrivalAmount).text = arrivePromptText.toString()
            }
        }

        // The watcher does not run until the field changes, so showCoinInfo sets the initial "0"
        // arrival text itself.
        findViewById<AmountEditTextView>(R.id.amountInputBoxView).addTextChangedListener(textWatcher)
        findViewById<AppCompatTextView>(R.id.coinNameTv).setOnClickListener(
            CoinChooseClickListener(500, this)
        )
        findViewById<AppCompatTextView>(R.id.tvAll).setOnClickListener(
            MaxAmountClickListener(500, this)
        )
        // Input comes only from the custom keypad bound above.
        findViewById<AmountEditTextView>(R.id.amountInputBoxView).disableSoftInput()
        loadCoinList()
    }

    /**
     * Shows loading until the request succeeds or fails; on success the first coin becomes the
     * selection.
     */
    fun loadCoinList() {
        showLoading()
        val request = CounterState()
        observeWithOwner(viewModel.coinList(request), this) {
            setOnSucceed {list->
                hideLoading()
                if (list != null && list.isNotEmpty()) {
                    currentCoin = list[0]
                    showCoinInfo(currentCoin!!)
                }

                // Both null and empty lists end here with the toast, and currentCoin keeps its
                // earlier value.
                if (list.isNullOrEmpty())
                    ToastHelper.instance.showToastText(
                        "No currency currently available"
                    )
            }
            setOnError {
                hideLoading()
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    /**
     * Refreshes every coin-dependent label and limits the keypad to the coin's decimal count; it
     * is called on first load and after a coin is chosen.
     */
    fun showCoinInfo(coinEntity: CoinEntity) {
        findViewById<AppCompatTextView>(
            R.id.coinNameTv
        ).text = coinEntity.name
        findViewById<AppCompatTextView>(
            R.id.tvAvailable
        ).text = getString(
            R.string.coin_withdraw_available,
            BigDecimal(coinEntity.amount).stripTrailingZeros().toPlainString(),
            coinEntity.name
        )
        findViewById<SecurityNumberKeyboardView>(
            R.id.keyboard_view
        ).setPointerLength(18, coinEntity.decimalCount)

        // A null minimum is shown as 0, which matches the commit check that treats it as "0".
        val minimumAmount = BigDecimal(coinEntity.minAmount ?: "0").stripTrailingZeros().toPlainString()

        findViewById<AppCompatTextView>(
            R.id.tvMinAmount
        ).text = getString(
            R.string.prompt_number_of_withdrawals,
            "${minimumAmount}${coinEntity.name}"
        )
        // Resets the preview without running the watcher.
        findViewById<AppCompatTextView>(
            R.id.tvArrivalAmount
        ).text = getString(R.string.coin_withdraw_arrival) + " 0 " +
                coinEntity.name
    }

    /**
     * Reads the committed amount again from the field and builds the payment sheet. Fee and ratio
     * text come from the coin, with "0.0" and "" when no coin is set.
     */
    fun preparePayment(){

        val amount = findViewById<AmountEditTextView>(R.id.amountInputBoxView).text.toString()
        val formattedAmount = "$amount ${currentCoin?.name ?: ""}"
        val serviceFee = currentCoin?.getServiceFee(amount) ?: "0.0"
        val serviceRatio = currentCoin?.getServiceRatio() ?: ""

        PaymentFragment.create(
            PaymentFragment.Payment(
                "",
                formattedAmount,
                serviceFee,
                serviceRatio,
                103,
                recipientName = recipient?.displayName ?: "",
                currencyType = 103,
                unit = ""
            ),
            supportFragmentManager
        ).setCompleteListener{ pwd, _ ->
            transferCoin(amount, pwd)
        }
    }

    /**
     * Does nothing when no coin is selected. On error it only hides loading, so the user stays on
     * the screen and can retry.
     */
    fun transferCoin(amount: String, pwd: String) {
       val coin = currentCoin
        if (coin != null) {
            showLoading()
            // The recipient id is read from the intent again, so it is the same uid used to look
            // up recipient.
            val uid = intent.getStringExtra("uid") ?: ""
            observeWithOwner(viewModel.coinWithdraw(
                coin.id, "", uid, amount, pwd, ""
            ), this) {
                setOnSucceed {
                    hideLoading()
                    finishWithResult(it?.txId, amount)
                }
                setOnError {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Sends the result extras to the caller and opens the result screen before finishing.
     * setResult has to come before finish() to reach the caller.
     */
    fun finishWithResult(txId: String?, amount: String) {
        val intent = Intent()
        intent.putExtra("transferId", txId)
        intent.putExtra("text", "")
        intent.putExtra("money", amount)
        val unit = findViewById<AppCompatTextView>(R.id.coinNameTv)
        // The unit is the label text, which showCoinInfo set to the coin name.
        intent.putExtra("unit", unit.text)
        setResult(RESULT_OK, intent)
        TransferAndWithdrawProcessResultActivity.start(
            this, txId ?: "", 103, ""
        )
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch checks only RESULT_OK and its own request code, so at most one of them
        // matches a given result.
        if (resultCode == Activity.RESULT_OK && requestCode == 20002) {
            if (data != null) {
                val model: BankCardModel? = data.getParcelableExtra("model")
                preparePayment()
            }
        }

        if (resultCode == Activity.RESULT_OK &&
            requestCode == 1002) {
            preparePayment()
        }
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 30001) {
            if (data != null) {
                val payResultInfo = data.getParcelableExtra<PayResultInfo>("payResultInfo")
                finishWithResult(payResultInfo?.ori_id, payResultInfo?.money!!)
            }
        }

        // The amount is cleared on any OK result for this code, even when no coin came back, so a
        // figure typed for the old coin is never kept.
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 1333) {
            if (data != null) {
                val chooseCoin = data.getParcelableExtra<CoinEntity>("COIN_CHOICE_SINGLE_RESULT")

                if (chooseCoin != null) {
                    this.currentCoin = chooseCoin
                    showCoinInfo(chooseCoin)
                }
            }
            findViewById<AmountEditTextView>(R.id.amountInputBoxView).setText("")
        }
    }

    /**
     * Opens no more than one fill per interval. An interval of 0 turns the throttle off.
     */
    class MaxAmountClickListener(private val intervalMillis: Long, private val activity: TransferCoinAccountsActivity): View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                fillMaxAmount()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // With 500 ms: a click at 1000 fills, a click at 1300 is ignored, and a click at 1600
            // fills. elapsedRealtime counts from boot, so the first click passes.
            if (currentTime - lastClickTime < intervalMillis) return
            fillMaxAmount()
            lastClickTime = SystemClock.elapsedRealtime()
        }
        /**
         * Puts the coin's full available balance into the field and moves the cursor to its end.
         * It does nothing when no coin is set, when the balance is empty, or when the balance is
         * zero or less.
         */
        private fun fillMaxAmount() {
            val coinEntity = activity.currentCoin ?: return
            val amountValue = coinEntity.amount
            if (amountValue.isNullOrEmpty()) return
            val amount = BigDecimal(amountValue)
            // compareTo returns 1 only when the balance is above zero.
            if (amount.compareTo(BigDecimal.ZERO) == 1) {
                val input = activity.findViewById<AmountEditTextView>(R.id.amountInputBoxView)
                input.setText(
                    amount.stripTrailingZeros().toPlainString()
                )
                val length = input.text.toString().length
                input.setSelection(length)
            }
        }
    }

    /**
     * Opens the coin chooser with the same throttle rule as the max-amount listener. The current
     * coin's id is passed in a list, or null when nothing is selected yet.
     */
    class CoinChooseClickListener(private val intervalMillis: Long, private val activity: TransferCoinAccountsActivity) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {

            if (intervalMillis == 0L) {
                val list = if (activity.currentCoin == null) null else arrayListOf(activity.currentCoin!!.id)
                CoinChooseActivity.start(activity, 0, list)
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < intervalMillis) return
            val list = if (activity.currentCoin == null) null else arrayListOf(activity.currentCoin!!.id)
            CoinChooseActivity.start(activity, 0, list)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        /**
         * The caller receives the result under requestCode. The type extra defaults to 102.
         */
        fun start(context: Activity, uid: String?, type: Int = 102, requestCode: Int) {
            val intent = Intent(context, TransferCoinAccountsActivity::class.java)
            intent.putExtra("uid", uid)
            intent.putExtra("type", type)
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }
    }

}
