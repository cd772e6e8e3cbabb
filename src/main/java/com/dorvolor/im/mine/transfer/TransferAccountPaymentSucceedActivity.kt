/*
 * Confirmation screen shown after a transfer payment. It displays the amount with the currency
 * symbol and has one button that closes the screen. start passes the amount as an extra, onCreate
 * reads it back, and a debounced listener finishes the activity.
 */
package com.dorvolor.im.mine.transfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.util.DeviceUtils
import app.ui.ext.initToolbar
import kotlinx.android.synthetic.main.activity_transfer_account_payment_succeed_layout.*

class TransferAccountPaymentSucceedActivity : BaseActivity() {

    companion object {

        fun start(context: Context, money: String) {
            val intent = Intent(context, TransferAccountPaymentSucceedActivity::class.java)
            intent.putExtra("money", money)
            ContextCompat.startActivity(context, intent, null)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_account_payment_succeed_layout)
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener { finish() }

        // The !! throws if the screen is opened without the money extra.
        val money = intent.getStringExtra("money")!!
        // The symbol and the amount are joined with a single space, so "50" is shown after the
        // symbol as given, with no number formatting.
        moneyTv.text =  DeviceUtils.getTurkeyCurrencySymbol() + " " + money
        finishBtn.setOnClickListener(FinishClickListener(500L, this))
    }

    private class FinishClickListener(private val delay: Long, private val activity: TransferAccountPaymentSucceedActivity) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.finish()
                return
            }
            // Ignore clicks that come within [delay] ms of the last handled one.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            activity.finish()

            // Like the other listeners, only a finish call records the time, so repeat taps within
            // 500 ms of it are dropped.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

}
