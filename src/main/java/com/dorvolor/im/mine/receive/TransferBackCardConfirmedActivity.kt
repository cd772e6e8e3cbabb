/*
 * Runs the confirmation screen for sending money to a bank card. It reads the card, recipient and
 * fee limits from the launching Intent, shows the card label, and recomputes the fee and total
 * each time the custom keyboard reports input. When the keyboard commits, isPaymentReady checks
 * the stored balance, pay password and bound-card flags. It then either allows the payment or
 * opens a setup flow. startPayment asks for the password through PaymentFragment and sends the
 * transfer through the view model, and onActivityResult resumes payment when a setup flow returns
 * OK.
 */
package com.dorvolor.im.mine.receive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.arrayMapOf
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.pay.SelectPaymentFragmentDialog
import com.dorvolor.im.mine.transfer.TransferAccountsViewModel
import com.dorvolor.im.mine.wallet.TransferAndWithdrawProcessResultActivity
import com.dorvolor.im.widget.SecurityNumberKeyboardView
import app.util.DeviceUtils
import app.ui.ext.disableSoftInput
import app.ui.ext.initToolbar
import app.utils.ToastHelper
import java.math.BigDecimal

class TransferBackCardConfirmedActivity: BaseActivity() {

    companion object {

        /**
         * Packs the arguments into extras whose keys onCreate and startPayment read back, with
         * backType stored under "bankType". cardNumber and recipientName must be present, because
         * onCreate reads them with !!.
         */
        fun start(
            context: Context,
            serviceRate: Float?,
            backType: Int?,
            bankName: String?,
            cardNumber: String,
            recipientName: String,
            transBankMaxSum: String?,
            transBankMinSum: String?,
            transBankServiceMin: String?
        ) {
            val intent = Intent(context, TransferBackCardConfirmedActivity::class.java)
            intent.putExtra("serviceRate", serviceRate)
            intent.putExtra("bankType", backType)
            intent.putExtra("cardNumber", cardNumber)
            intent.putExtra("recipientName", recipientName)
            intent.putExtra("bankName", bankName)
            intent.putExtra("transBankMaxSum", transBankMaxSum)
            intent.putExtra("transBankMinSum", transBankMinSum)
            intent.putExtra("transBankServiceMin", transBankServiceMin)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    private val viewModel : TransferAccountsViewModel by viewModels()
    /**
     * Maps the bank type code to an icon. onCreate looks it up with !!, so any type other than 1,
     * 2 or 3 throws.
     */
    private val cardIconResMap = arrayMapOf(
        1 to R.drawable.ic_card_icon_visa,
        2 to R.drawable.ic_card_icon_master,
        3 to R.drawable.ic_card_icon_discover
    )
    /**
     * Supplies the brand part of the "BRAND(last4)" label, which both onCreate and startPayment
     * build the same way.
     */
    private val cardBrandNames = arrayMapOf(
        1 to "VISA",
        2 to "MASTER",
        3 to "DISCOVER"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_to_bank_confirmed_layout)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.receive_transfer_to_bank_card))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val cardNumber: String = intent.getStringExtra("cardNumber")!!
        val name: String = intent.getStringExtra("recipientName")!!
        val serviceRate = intent.getFloatExtra("serviceRate", 0f)
        // A missing type falls back to 1, which selects the VISA icon and name.
        val bankBackType = intent.getIntExtra("bankType", 1)
        val transBankServiceMin = intent.getStringExtra("transBankServiceMin")

        // 获取银行类型信息
        findViewById<AppCompatImageView>(R.id.imgCardIcon).setImageResource(cardIconResMap[bankBackType]!!)
        val brandName = cardBrandNames[bankBackType]
        // takeLast returns the whole number when it has fewer than four characters.
        val lastFourNumbers = cardNumber.takeLast(4)
        val buildBankInfoDes = "$brandName($lastFourNumbers)"
        // Each append is styled by the set calls after it, so "VISA(1234)" is 16sp bold and the
        // recipient name that follows is 14sp in the second color.
        findViewById<AppCompatTextView>(R.id.suTitleTv).text = SpanUtils().apply {
            append(buildBankInfoDes)
            setFontSize(16, true)
            setForegroundColor(ContextCompat.getColor(this@TransferBackCardConfirmedActivity, R.color.text_title_color2))
            setBold()

            append(name)
            setFontSize(14, true)
            setForegroundColor(ContextCompat.getColor(this@TransferBackCardConfirmedActivity, R.color.un_process_text_color))
        }.create()
        // 设置服务费信息
        val cashTitleSymbol = DeviceUtils.getTurkeyCurrencySymbol()
        // The rate itself, not an amount, formatted with a leading space and two decimals: 1.5
        // gives " 1.50". The fee value shows this rate until the first keystroke.
        val formattedValue = String.format(" %.2f", serviceRate)
        val txtRate = findViewById<AppCompatTextView>(R.id.serviceFeeTitle)
        // A zero rate puts "0" in the title instead of " 0.00".
        txtRate.text = if (serviceRate != 0f) {
            getString(R.string.wallet_withdraw_service_fee, formattedValue)
        } else {
            getString(R.string.wallet_withdraw_service_fee, "0")
        }
        findViewById<AppCompatTextView>(R.id.sybomlTv).text = cashTitleSymbol
        findViewById<AppCompatTextView>(R.id.serviceFeeValue).text = "$cashTitleSymbol$formattedValue"

        val etAmountInput = findViewById<AppCompatEditText>(R.id.amountInputBoxView)
        // Typing is left to the SecurityNumberKeyboardView wired to this field below.
        etAmountInput.disableSoftInput()

        findViewById<SecurityNumberKeyboardView>(R.id.amountKeyboard).setUpEditText(
            etAmountInput,
            11
        )

        // The payment flow starts only when the readiness checks pass. Otherwise isPaymentReady
        // has already opened whatever setup is missing.
        findViewById<SecurityNumberKeyboardView>(R.id.amountKeyboard).commit{
            if (isPaymentReady()){
                startPayment()
            }
        }

        findViewById<SecurityNumberKeyboardView>(R.id.amountKeyboard).input {
            // With no rate, the total is the raw input and the fee is shown as 0.00.
            if (serviceRate==0f){
                findViewById<AppCompatTextView>(R.id.transferAmountValue).text =  "$cashTitleSymbol${it}"
                findViewById<AppCompatTextView>(R.id.serviceFeeValue).text = "$cashTitleSymbol${"0.00"}"
            }else{
                if (!it.isNullOrEmpty()){
                    // Converts the percent to a fraction through the string form, so 1.5f becomes
                    // exactly 0.015 rather than a binary float value. Division by 100 always
                    // terminates, so the scale-free divide cannot throw.
                    val rate = BigDecimal(serviceRate.toString()).divide(BigDecimal("100"))

                    val inputAmountText = it.toString()
                    val inputMana = BigDecimal(inputAmountText)
                    val serviceAmount = inputMana.multiply(rate)
                    // The fee never goes below the minimum service charge
                    val d = if (serviceAmount<=BigDecimal(transBankServiceMin!!)){
                        BigDecimal(transBankServiceMin)
                    }else{
                        serviceAmount
                    }
                    findViewById<AppCompatTextView>(R.id.serviceFeeValue).text =   "$cashTitleSymbol${String.format("%.2f", d)}"
                    // The fee text is rounded by String.format while the total is truncated with
                    // ROUND_DOWN. For example, 33.33 at 1.5% with a low minimum shows a fee of
                    // 0.50 but a total of 33.82, from 33.82995.
                    findViewById<AppCompatTextView>(R.id.transferAmountValue).text =  cashTitleSymbol + inputMana
                        .add(d)
                        .setScale(2, BigDecimal.ROUND_DOWN)
                        .toString()

                }else{
                    // Empty input shows the symbol plus the raw rate as the fee and a 0.00 total.
                    findViewById<AppCompatTextView>(R.id.serviceFeeValue).text =   "$cashTitleSymbol$serviceRate"

                    findViewById<AppCompatTextView>(R.id.transferAmountValue).text = "$cashTitleSymbol${"0.00"}"
                }
            }

        }



    }

    /**
     * Checks run in order and the first match wins. Once C fails, every later branch is reached
     * only with an insufficient balance, so the final G check sees password and card both set and
     * returns true.
     */
    private fun isPaymentReady(): Boolean {

        val recipientName = intent.getStringExtra("recipientName")

        val hasPayPassword = UserDataManager.getInstance().isPayPasswordSet
        val hasCard = UserDataManager.getInstance().isBindBankCard
        val inputAmount = findViewById<AppCompatEditText>(R.id.amountInputBoxView).text.toString()
        // An empty amount returns false without opening any setup flow.
        if (inputAmount.isEmpty()) return false
        val balance = UserDataManager.getInstance().balance
        // A null balance counts as not enough. Only the typed amount is compared, not amount plus
        // fee.
        val isBalanceEnough = balance != null && BigDecimal(balance).compareTo(inputAmount.toBigDecimal()) >= 0


        val isConditionAChecked = isBalanceEnough && hasPayPassword && hasCard
        val isConditionCChecked = isBalanceEnough && hasPayPassword
        val isConditionDChecked = !isBalanceEnough && !hasPayPassword && !hasCard
        val isConditionEChecked = isBalanceEnough && !hasPayPassword
        val isConditionFChecked = !isBalanceEnough && !hasCard
        val isConditionGChecked = hasPayPassword && hasCard

        if (isConditionAChecked) {
            return true
        }
        if (isConditionCChecked) {
            return true
        }
        // Balance, password and card are all missing.
        if (isConditionDChecked) {
            // 需要绑卡和设置密码，走绑卡流程
            BankCardsHomeActivity.startForResult(
                this,
                20002,
                R.id.bankCardBindFragment
            )
            return false
        }

        // Balance is enough but no password is set. The card flag is not consulted here.
        if (isConditionEChecked) {
            // 需要现设置密码
            PaymentManagerActivity.startForResult(
                this,
                1002,
                R.id.paymentManagerSetPassWordFragment,
                this.javaClass.simpleName
            )
            return false
        }
        // The balance is short and there is no password, and the card must be bound, because D
        // would otherwise have matched.
        if (!isBalanceEnough && !hasPayPassword) {
            // 需要现设置密码
            PaymentManagerActivity.startForResult(
                this,
                1002,
                R.id.paymentManagerSetPassWordFragment,
                this.javaClass.simpleName
            )
            return false
        }

        // The balance is short, a password is set and no card is bound.
        if (isConditionFChecked) {
            // 需要现绑定卡
            SelectPaymentFragmentDialog.newInstance(supportFragmentManager, recipientName)
            return false
        }

        if (isConditionGChecked) {
            //走支付，没有其他条件
            return true
        }
        return false
    }

    /**
     * Re-reads the extras because onCreate keeps its values only as locals. Can be entered from a
     * keyboard commit or from onActivityResult.
     */
    private fun startPayment() {
        val amount = findViewById<AppCompatEditText>(R.id.amountInputBoxView)

        val cardNumber = intent.getStringExtra("cardNumber")!!
        val bankBackType = intent.getIntExtra("bankType", 1)
        val temBank = "${cardBrandNames[bankBackType]}(${
            cardNumber.takeLast(4)
        })"
        val recipientName = intent.getStringExtra("recipientName")
        val transBankNo = intent.getStringExtra("bankName")
        val inputMoney = amount.text.toString()
        // The sheet shows only the short brand and last-four label. The full card number is what
        // goes to setTransferToBank.
        PaymentFragment.create(
            PaymentFragment.Payment(
                price = inputMoney,
                business = 6,
                cardNumber = temBank,
                recipientName = recipientName,
                unit = DeviceUtils.getTurkeyCurrencySymbol()
            ),
            supportFragmentManager
        ).setCompleteListener { pwd, _ ->
            showLoading()
            viewModel.setTransferToBank(
                recipientName!!,
                cardNumber,
                transBankNo!!,
                inputMoney,
                pwd
            ).observe(this) {
                hideLoading()
                // Any non-empty result counts as success and is passed to the result screen with
                // the full card number. finish then removes this screen from the back stack.
                if (!it.isNullOrEmpty()) {
                    TransferAndWithdrawProcessResultActivity.start(
                        this, it,
                        6,
                        cardNumber
                    )
                    //转账成功处理
                    finish()
                } else {
                    ToastHelper.instance.showToastText(getString(R.string.transfer_to_bank_card_error))
                }
            }
        }
    }

    /**
     * Resumes payment directly after a setup flow, without running isPaymentReady again. The
     * bind-card result (20002) also needs a non-null data Intent, while the password result (1002)
     * does not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK &&
            requestCode == 20002
        ) {
            if (data != null) {
                startPayment()
            }

        }
        if (resultCode == RESULT_OK && requestCode == 1002) {
            startPayment()
        }

    }
}
