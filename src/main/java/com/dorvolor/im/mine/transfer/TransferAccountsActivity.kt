/*
 * Runs a money transfer or payment to another user: it loads the recipient from the uid extra and
 * takes an amount either typed on a custom number keyboard or fixed by the money extra. canPay
 * checks every submission from the keyboard or the pay button. When the pay password or a bank
 * card is missing, it opens the matching setup screen, and an OK result from that screen in
 * onActivityResult resubmits the field amount. submitTransfer maps sourceType to a channel string,
 * and startPayment shows the payment sheet and then asks the view model to create the transfer. A
 * success finishes with the result at once or first goes through a pay-result screen whose result
 * is handled the same way.
 */
package com.dorvolor.im.mine.transfer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.userDisplayName
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.pay.PayResultHandlerActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.pay.SelectPaymentFragmentDialog
import com.dorvolor.im.mine.pay.model.PayResultInfo
import com.dorvolor.im.mine.receive.TransferBackCardConfirmedActivity
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.widget.SecurityNumberKeyboardView
import app.util.DeviceUtils
import app.ui.ext.disableSoftInput
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import java.math.BigDecimal

class TransferAccountsActivity : BaseActivity() {

    private val viewModel: TransferAccountsViewModel by viewModels()

    private var sourceType: Int = 2  //来源会话界面，默认为2

    companion object {

        /**
         * Opens the screen for a result with no preset amount, so the amount is typed on the
         * number keyboard; type becomes sourceType and must be 2 or 4 for submitTransfer to do
         * anything.
         */
        fun start(context: Activity, uid: String?, type: Int = 2, requestCode: Int) {
            val intent = Intent(context, TransferAccountsActivity::class.java)
            intent.putExtra("uid", uid)
            intent.putExtra("type", type)
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }

        /**
         * Starts with a fixed amount and the new-task flag through startActivity rather than a
         * result request, so the result set in returnPaymentResult reaches no caller. A non-empty
         * money switches onCreate to the fixed-amount layout.
         */
        fun startNewTask(context: Context, uid: String?, money: String?, type: Int) {
            val intent = Intent(context, TransferAccountsActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("uid", uid)
            intent.putExtra("money", money)
            intent.putExtra("type", type)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transfer_accounts_layout)

        val title = getString(R.string.string_transfer_title)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(title)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatTextView>(R.id.sybomlTv).text = DeviceUtils.getTurkeyCurrencySymbol()
        val inputEt = findViewById<AppCompatEditText>(R.id.amountInputBoxView)
        inputEt.disableSoftInput()

        // The uid extra is required: the !! throws if it is absent, while an unknown user only
        // closes the screen below.
        val fromUid = intent.getStringExtra("uid")!!
        val money = intent.getStringExtra("money")
        sourceType = intent.getIntExtra("type", 2)

        val userInfo = StChatManager.instance.getUserInfo(fromUid, true)

        if (userInfo == null) {
            finish()
            return
        }

        // A preset amount locks the field and replaces the number keyboard with the pay button;
        // sourceType 4 also relabels the title and the amount label.
        if (!money.isNullOrEmpty()) {
            if (sourceType == 4) {
                findViewById<AppCompatTextView>(R.id.title)?.setText(getString(R.string.string_payment))
                findViewById<AppCompatTextView>(R.id.moneyTitle)?.setText(getString(R.string.string_amount))
            }
            inputEt.isEnabled = false
            inputEt.setText(money)
            findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView).setGone()
            findViewById<MaterialButton>(R.id.paymentBtn).setVisible()
            // The button pays the preset money string, not the field text, and ignores a second
            // tap within 500 ms.
            findViewById<MaterialButton>(R.id.paymentBtn).setOnClickListener(ThrottledClickListener(500, this, fromUid, money))
        }

        findViewById<AppCompatImageView>(R.id.toUserAvatarImg).loadDefaultAvatarIfNeed(userInfo.portrait, userInfo.userDisplayName())
        // The prefixed text shown with a preset amount is later read back by startPayment as the
        // recipient name.
        findViewById<AppCompatTextView>(R.id.toUserNameTv).text = if (money.isNullOrEmpty()) userInfo.userDisplayName() else getString(R.string.string_pay_to_name) + " " + userInfo.userDisplayName()

        findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView).setUpEditText(inputEt)
        // With no preset amount, the keyboard's commit action is the only way to submit; it passes
        // canPay and then reads the amount from the field.
        findViewById<SecurityNumberKeyboardView>(R.id.numberKeyBoardView).commit {
            if (canPay()) {
                submitFromInput()
            }
        }
    }

    /**
     * Drops taps that come less than delay milliseconds after the last accepted one, and a delay
     * of 0 turns throttling off. With delay 500, after an accepted tap at 1000 ms, a tap at 1300
     * ms is ignored (300 < 500) and one at 1600 ms is accepted. lastClickTime moves on every
     * accepted tap, even when canPay refuses it.
     */
    class ThrottledClickListener(private val delay: Long, private val activity: TransferAccountsActivity, private val uid: String, private val money: String) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                if (activity.canPay()) {
                    activity.submitTransfer(uid, money)
                }
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            if (activity.canPay()) {
                activity.submitTransfer(uid, money)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Returns true only when payment can go ahead now; otherwise it may open a setup screen or
     * dialog and return false, leaving the resubmission to that screen's result. Text that does
     * not parse as a number, such as an empty field, returns false with no screen.
     */
    private fun canPay(): Boolean {

        val isPaySet = UserDataManager.getInstance().isPayPasswordSet

        val hasBind = UserDataManager.getInstance().isBindBankCard

        val inputMoney = findViewById<AppCompatEditText>(R.id.amountInputBoxView).text.toString()
        val inputAmount = inputMoney.toBigDecimalOrNull() ?: return false
        // A null balance counts as not enough. Example: balance "100" against amount "50" compares
        // as 1, so hasEnough is true; balance "30" gives -1 and false.
        val hasEnough = (UserDataManager.getInstance().balance?.let { BigDecimal(it).compareTo(inputAmount) } ?: -1) >= 0

        if (hasEnough && isPaySet && hasBind) {
            return true
        }

        // With enough balance and a pay password set, a missing bank card does not block payment.
        if (hasEnough && isPaySet) {
            return true
        }

        // This case has to come before the password checks below, because the check for too little
        // balance without a password would catch it first.
        if (!hasEnough && !isPaySet && !hasBind) {
            BankCardsHomeActivity.startForResult(this@TransferAccountsActivity, 20002, R.id.bankCardBindFragment)
            return false
        }

        if (hasEnough && !isPaySet) {
            PaymentManagerActivity.startForResult(this@TransferAccountsActivity, 1002, R.id.paymentManagerSetPassWordFragment, TransferBackCardConfirmedActivity::class.java.simpleName)
            return false
        }

        // Reached only with a bank card bound, since the case with no card returned above;
        // password setup still comes first.
        if (!hasEnough && !isPaySet) {
            PaymentManagerActivity.startForResult(this@TransferAccountsActivity, 1002, R.id.paymentManagerSetPassWordFragment, TransferBackCardConfirmedActivity::class.java.simpleName)
            return false
        }

        // The pay password is set here; the dialog's completion resubmits the field amount through
        // submitFromInput without running canPay again.
        if (!hasEnough && !hasBind) {
            SelectPaymentFragmentDialog.newInstance(supportFragmentManager).setOnCompleteListener {
                submitFromInput()
            }
            return false
        }

        // Too little balance is accepted when both a pay password and a bank card are set.
        if (isPaySet && hasBind) {
            return true
        }

        // Any other combination fails without opening any screen.
        return false
    }

    //完成操作后返回付款结果
    private fun returnPaymentResult(sendMoney: Int, transferId: String?, inputMoney: String) {
        // sendMoney carries sourceType; for any value other than 2 or 4 nothing is returned and
        // the screen stays open.
        if (sendMoney == 2 || sendMoney == 4) {
            val intent = Intent()
            intent.putExtra("transferId", transferId)
            intent.putExtra("text", "")
            intent.putExtra("money", inputMoney)
            setResult(Activity.RESULT_OK, intent)
            TransferAccountPaymentSucceedActivity.start(this@TransferAccountsActivity, inputMoney)
            finish()
        }
    }

    /**
     * The transfer request goes out only after the user completes the payment sheet. transferId is
     * always empty when called from submitTransfer, and type is the channel string passed to
     * createTransferAccounts.
     */
    private fun startPayment(transferId: String, fromUid: String, inputMoney: String, sendMoney: Int, type: String) {
        val unit = DeviceUtils.getTurkeyCurrencySymbol()
        val fromUsername = findViewById<AppCompatTextView>(R.id.toUserNameTv).text.toString()
        val payment = PaymentFragment.Payment(
                id = transferId,
                price = inputMoney,
                business = sendMoney,
                recipientName = fromUsername,
                unit = unit
        )
        PaymentFragment.create(payment, supportFragmentManager).setCompleteListener { paymentPass, paymentSourceData ->

            findViewById<AppCompatEditText>(R.id.amountInputBoxView).postDelayed({
                showLoading()
                // The account type and id of the chosen payment source are sent as null when the
                // sheet gives no source.
                viewModel.createTransferAccounts(inputMoney, fromUid, "", paymentPass, paymentSourceData?.getAccountType(), type, paymentSourceData?.id).observeWithOwner(this) {
                    onSucceed { body ->
                        hideLoading()
                        val payInfo = body?.payInfo
                        // A payInfo sends the flow to the pay-result screen; its outcome comes
                        // back under request code 30001 and is finished in onActivityResult.
                        if (payInfo != null) {
                            PayResultHandlerActivity.start(activity = this@TransferAccountsActivity, uri = payInfo.url, params = payInfo.ext, requestCode = 30001)
                        } else {
                            returnPaymentResult(sendMoney, body?.id, inputMoney)
                        }
                    }
                    onError {
                        hideLoading()
                    }
                }
            }, 300)
        }
    }

    private fun submitTransfer(fromUid: String, inputMoney: String) {
        // Any sourceType other than 2 and 4 submits nothing.
        when (sourceType) {
            2 -> {
                startPayment("", fromUid, inputMoney, sourceType, "chat")
            }
            4 -> {
                startPayment("", fromUid, inputMoney, sourceType, "scan")
            }
        }
    }

    private fun submitFromInput() {
        // Used for resubmission after setup screens, so it reads the current field text, which in
        // fixed-amount mode holds the preset money.
        val fromUid = intent.getStringExtra("uid")!!
        val inputMoney = findViewById<AppCompatEditText>(R.id.amountInputBoxView).text.toString()
        submitTransfer(fromUid, inputMoney)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Binding a card (20002) or setting the password (1002) resubmits the current amount
        // directly, without another canPay check.
        if (resultCode == RESULT_OK && requestCode == 20002 && data != null) {
            val model = data.getParcelableExtra<BankCardModel>("model")
            submitFromInput()
        }
        if (resultCode == RESULT_OK && requestCode == 1002) {
            submitFromInput()
        }
        if (resultCode == RESULT_OK && requestCode == 30001 && data != null) {
            val payResultInfo = data.getParcelableExtra<PayResultInfo>("payResultInfo")
            // The transfer id and amount come from the pay-result screen's PayResultInfo rather
            // than the field, and both are asserted non-null.
            returnPaymentResult(sourceType, payResultInfo!!.ori_id, payResultInfo.money!!)
        }
    }
}
