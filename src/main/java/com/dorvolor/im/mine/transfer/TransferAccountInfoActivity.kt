/*
 * Shows the details of one money transfer and, on the receiving side, lets the user accept it.
 * Callers open it through start, which packs the amount, transfer id, status and role flags into
 * extras and launches it for a result. onCreate reads those extras back, picks the title and icon
 * from the status, and then shows or hides the description, accept button and balance link
 * according to role and status. Every button uses a click listener that ignores repeat taps within
 * 500 ms. Accepting calls the view model, starts an account sync, shows a toast and closes the
 * screen on success.
 */
package com.dorvolor.im.mine.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.Utils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.pay.SyncAccountInfoIntentService
import com.dorvolor.im.mine.wallet.WalletActivity
import app.util.DeviceUtils
import app.ui.ext.initToolbar
import app.ui.ext.gone
import app.ui.ext.visible
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.activity_transfer_account_info_layout.*

class TransferAccountInfoActivity : BaseActivity() {

    companion object {
        /**
         * Passed as the request code to startActivityForResult, so the caller can match this value
         * in onActivityResult.
         */
        const val TAKE_TRANSFER_ACCOUNT_SUCCEED = 60001

        /**
         * The extra keys set here must match the ones read in onCreate; the caller must be an
         * Activity because the screen is started for a result.
         */
        fun start(context: Activity,
                  money: String,
                  transferId: String,
                  status: Int,
                  recipient: Boolean,
                  showAcceptBtn: Boolean) {
            context.startActivityForResult(Intent(context, TransferAccountInfoActivity::class.java).apply {
                putExtra("money", money)
                putExtra("recipient", recipient)
                putExtra("transferId", transferId)
                putExtra("status", status)
                putExtra("showAcceptBtn", showAcceptBtn)
            }, TAKE_TRANSFER_ACCOUNT_SUCCEED)
        }
    }

    // Created lazily on first access; AcceptTransferClickListener reaches it through its activity
    // reference.
    val viewModel by viewModels<TransferAccountsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_account_info_layout)
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener { finish() }

        // The !! throws if the activity was started without these extras, for example by an Intent
        // not built by start.
        val money = intent.getStringExtra("money")!!
        val transferId = intent.getStringExtra("transferId")!!
        // If an extra is missing, showAcceptBtn defaults to true, recipient to false and status to
        // 1, so the screen then reads as awaiting receipt.
        val showAcceptBtn = intent.getBooleanExtra("showAcceptBtn", true)
        val recipient = intent.getBooleanExtra("recipient", false)
        val status = intent.getIntExtra("status", 1)
        // Only status 1 means awaiting; any other value, such as 0 or 2, is shown as received.
        if (status == 1) {
            titleTv.text = getString(R.string.string_awaiting_receipt_by)
            statusIcon.setImageResource(R.drawable.ic_wait_clock)
        } else {
            titleTv.text = getString(R.string.string_received)
            statusIcon.setImageResource(R.drawable.ic_payment_succeed)
        }

        // For a recipient, showAcceptBtn decides between the accept button with receiver text and
        // a link to the wallet balance with no text.
        if (recipient) { // We are the receiver.
            senderDesc.gone()
            if (showAcceptBtn) {
                receiverDesc.visible()
                acceptTransferBtn.visible()
            } else {
                viewBalance.visible()
                senderDesc.gone()
                acceptTransferBtn.gone()
                receiverDesc.gone()
                viewBalance.setOnClickListener(ViewBalanceClickListener(500L, this))
            }
        } else { // We are the sender.

            // A sender sees the balance link once the transfer is no longer awaiting, and sees the
            // sender description while it is still pending.
            if (status != 1){
                senderDesc.gone()
                viewBalance.visible()
                acceptTransferBtn.gone()
                receiverDesc.gone()
                viewBalance.setOnClickListener(ViewBalanceRetryClickListener(500L, this))
            }else{
                senderDesc.visible()
            }
            receiverDesc.gone()
        }
        moneyTv.setNumberText(DeviceUtils.getTurkeyCurrencySymbol(), money)
        // The listener is set even when the button is hidden, but it can only fire while the
        // button is visible.
        acceptTransferBtn.setOnClickListener(
            AcceptTransferClickListener(
                500L,
                this,
                transferId
            )
        )
    }

    private class ViewBalanceClickListener(
        private val delay: Long,
        private val activity: TransferAccountInfoActivity
    ) : View.OnClickListener {

        /**
         * Stays 0 until the first handled click, so that click passes as long as the clock is
         * already past delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                WalletActivity.start(activity, R.id.balanceFragment)
                return
            }
            // Ignore clicks that come within [delay] ms of the last handled one.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            WalletActivity.start(activity, R.id.balanceFragment)

            // Only a handled click sets the time, so ignored taps do not extend the window: a tap
            // at 10,000 ms opens the wallet, one at 10,300 is dropped, and one at 10,600 opens it
            // again.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    // Opens the wallet's balance page in the same way as ViewBalanceClickListener, but is used on
    // the sender side.
    private class ViewBalanceRetryClickListener(
        private val delay: Long,
        private val activity: TransferAccountInfoActivity
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                WalletActivity.start(activity, R.id.balanceFragment)
                return
            }
            // Ignore clicks that come within [delay] ms of the last handled one.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            WalletActivity.start(activity, R.id.balanceFragment)

            lastClickTime = SystemClock.elapsedRealtime()
        }

    }


    private class AcceptTransferClickListener(
        private val delay: Long,
        private val activity: TransferAccountInfoActivity,
        private val transferId: String
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                // A delay of 0 turns off debouncing, so every tap sends its own accept request.
                activity.viewModel.receiveTransfer(transferId).observe(activity, Observer {
                    SyncAccountInfoIntentService.start(Utils.getApp())
                    if (it) {
                        ToastHelper.showToastText("Accept Succeed")
                        activity.finish()
                    } else {
                        ToastHelper.showToastText("Accept Fail")
                    }
                })
                return
            }
            // Ignore clicks that come within [delay] ms of the last handled one.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            // Each handled tap calls receiveTransfer again and adds a new observer tied to the
            // activity's lifecycle.
            activity.viewModel.receiveTransfer(transferId).observe(activity, Observer {
                // The account sync starts on both success and failure, before the result is
                // checked.
                SyncAccountInfoIntentService.start(Utils.getApp())
                if (it) {
                    ToastHelper.showToastText("Accept Succeed")
                    // The screen closes only on success; after a failure it stays open so the user
                    // can tap again.
                    activity.finish()
                } else {
                    ToastHelper.showToastText("Accept Fail")
                }
            })

            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

}
