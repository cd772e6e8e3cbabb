/*
 * Collects a recipient name, card number and bank name for a transfer to a bank card, and keeps
 * the next button disabled until the name and card number are both non-empty. A throttled click on
 * that button shows loading and asks TransferAccountsViewModel.checkBankCard to check the entries.
 * The returned LiveData is observed by one of two identical observers, which hide the loading
 * indicator. When the result passes isCorrectValue, the observer starts
 * TransferBackCardConfirmedActivity with the result's rate and limits and then backs out of this
 * screen. A separate throttled listener on the bank title only shows a toast.
 */
package com.dorvolor.im.mine.receive

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.ViewIds
import app.ui.ext.initToolbar
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.BankResultEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.transfer.TransferAccountsViewModel
import com.dorvolor.im.widget.BandCardEditText

class TransferBackCardActivity : BaseActivity() {
    /**
     * The delegate creates the view model on first access; the transferViewModel getter exposes it
     * so the nested listener classes can reach it through their activity reference.
     */
    private val viewModelLazy = viewModels<TransferAccountsViewModel>()

    val transferViewModel
        get() = viewModelLazy.value

    /**
     * Returns true only when both the name field and the card-number field hold at least one
     * character; the card field is read only if the name is non-empty. The bank field's text is
     * not part of the test. Example: name "A", card "" gives false; name "A", card "6" gives true.
     */
    fun isEnable(): Boolean {
        val realName = findViewById<AppCompatEditText>(ViewIds.transferNameEdit).text.toString().length
        var res = realName > 0
        if (res) {
            val bankNo = findViewById<BandCardEditText>(ViewIds.transferCardNoEdit).text.toString().length
            res = res and (bankNo > 0)
        }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_to_back_card)
        findViewById<MaterialToolbar>(ViewIds.toolbar).initToolbar(getString(R.string.receive_transfer_to_bank_card))
        findViewById<MaterialToolbar>(ViewIds.toolbar)
            .setNavigationOnClickListener {
                onBackPressed()
            }
        val confirm = findViewById<MaterialButton>(ViewIds.transferNext) as MaterialButton
        // Starts disabled and changes only when one of the three watchers below fires after a text
        // change.
        confirm.isEnabled = false
        findViewById<AppCompatEditText>(ViewIds.transferNameEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                confirm.isEnabled = isEnable()
            }
        })

        findViewById<BandCardEditText>(ViewIds.transferCardNoEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                confirm.isEnabled = isEnable()
            }
        })

        // A change in the bank text also re-runs isEnable, even though that text does not affect
        // the result.
        findViewById<AppCompatTextView>(ViewIds.transferBankEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                confirm.isEnabled = isEnable()
            }
        })

        // Clicks on the bank title less than 500 ms after the last handled one are dropped.
        findViewById<AppCompatTextView>(ViewIds.transferBankTitle).setOnClickListener(ThrottledClickListener(500,this))

        findViewById<MaterialButton>(ViewIds.transferNext)
            .setOnClickListener(ThrottledSubmitListener(500, this))
    }

    /**
     * Used when the submit listener's interval is 0; its body matches SubmitResultObserverSecond.
     */
    class SubmitResultObserverFirst(
        private val bankName: String,
        private val cardNo: String,
        private val userName: String,
        private val listener: ThrottledSubmitListener
    ) :
        Observer<BankResultEntity?> {
        /**
         * For a null result or one that fails isCorrectValue, this only hides the loading
         * indicator, so the user stays on this screen.
         */
        override fun onChanged(t: BankResultEntity?) {
            listener.activity.hideLoading()
            if (t?.isCorrectValue() == true) {
                TransferBackCardConfirmedActivity.start(
                    context = listener.activity,
                    serviceRate = t.serviceRate,
                    backType = t.type,
                    bankName = bankName,
                    cardNumber = cardNo,
                    recipientName = userName,
                    transBankMaxSum = t.transBankMaxSum,
                    transBankMinSum = t.transBankMinSum,
                    transBankServiceMin = t.transBankServiceMin
                )
                // Runs only after the confirmed screen has been started, so the user lands there
                // instead of back on this form.
                listener.activity.onBackPressed()
            }
        }
    }

    /**
     * Used for throttled submits, that is, when the interval is non-zero.
     */
    class SubmitResultObserverSecond(
        private val bankName: String,
        private val cardNo: String,
        private val userName: String,
        private val listener: ThrottledSubmitListener
    ) :
        Observer<BankResultEntity?> {
        override fun onChanged(t: BankResultEntity?) {
            listener.activity.hideLoading()
            if (t?.isCorrectValue() == true) {
                TransferBackCardConfirmedActivity.start(
                    context = listener.activity,
                    serviceRate = t.serviceRate,
                    backType = t.type,
                    bankName = bankName,
                    cardNumber = cardNo,
                    recipientName = userName,
                    transBankMaxSum = t.transBankMaxSum,
                    transBankMinSum = t.transBankMinSum,
                    transBankServiceMin = t.transBankServiceMin
                )
                listener.activity.onBackPressed()
            }
        }
    }

    // Submits the entered card data; clicks within [interval] ms of the last handled one are ignored.
    class ThrottledSubmitListener(private val interval: Long, val activity: TransferBackCardActivity) :
        View.OnClickListener {

        /**
         * Elapsed-realtime milliseconds of the last click that was handled; it starts at 0.
         */
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            // An interval of 0 turns off throttling, so every click sends a new check.
            if (interval == 0L) {
                activity.showLoading()
                val confirm = activity.findViewById<AppCompatEditText>(ViewIds.transferNameEdit).text.toString()
                val bankNo = activity.findViewById<BandCardEditText>(ViewIds.transferCardNoEdit).text.toString()
                val bankName = activity.findViewById<AppCompatTextView>(ViewIds.transferBankEdit).text.toString()
                // The variable named confirm holds the recipient name. Each handled click calls
                // checkBankCard again and adds another observer tied to the activity's lifecycle.
                activity.transferViewModel.checkBankCard(confirm, bankNo, bankName)
                    .observe(activity,
                        SubmitResultObserverFirst(
                            bankName,
                            bankNo,
                            confirm,
                            this
                        ))
            } else {
                // Example: with interval 500 and the last click handled at 10000, a click at 10300
                // gives 300 < 500 and is ignored, while a click at 10600 is handled.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                else
                { activity.showLoading()
                    val confirm =
                        activity.findViewById<AppCompatEditText>(ViewIds.transferNameEdit).text.toString()
                    val bankNo = activity.findViewById<BandCardEditText>(ViewIds.transferCardNoEdit).text.toString()
                    val bankName =
                        activity.findViewById<AppCompatTextView>(ViewIds.transferBankEdit).text.toString()
                    activity.transferViewModel.checkBankCard(confirm, bankNo, bankName)
                        .observe(activity,
                            SubmitResultObserverSecond(
                                bankName,
                                bankNo,
                                confirm,
                                this
                            ))
                    // The timestamp is taken after the request has been issued, so the quiet
                    // window counts from the end of handling. Ignored clicks never move it.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }

        }
    }

  // Shows a "stay tuned" prompt; clicks within [interval] ms of the last handled one are ignored.
  class ThrottledClickListener(private val interval: Long,private val activity:TransferBackCardActivity) :
        View.OnClickListener {

        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                ToastHelper.instance.showToastText(activity.getString(R.string.prompt_stay_tuned))
            } else {
                // The same throttle rule as the submit listener applies: a click closer than
                // interval to the last shown toast is dropped without updating lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                ToastHelper.instance.showToastText(activity.getString(R.string.prompt_stay_tuned))
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }
}
