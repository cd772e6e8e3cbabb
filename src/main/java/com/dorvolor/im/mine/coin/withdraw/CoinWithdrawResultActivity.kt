/*
 * Displays the result of a coin withdrawal. start packs the amount and coin name into one extra,
 * and onCreate shows that text and closes the screen from a throttled Done button.
 */
package com.dorvolor.im.mine.coin.withdraw

import android.content.Context
import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ViewIds

class CoinWithdrawResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_withdraw_result)

        //返回
        findViewById<MaterialButton>(ViewIds.withdrawDone).apply {
            setOnClickListener(ThrottledClickListener(500, this@CoinWithdrawResultActivity))
        }

        //金额
        findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.withdrawResultCoin).apply {
            // Null when the screen is launched without this extra, in which case the text view
            // shows nothing.
            text = intent.getStringExtra("COIN_RESULT")
        }
    }

    companion object {

        /**
         * 拉起当前界面
         * @param coinAmount [String]
         * @param coinName [String]
         */
        fun start(context: Context, coinAmount: String, coinName: String) {
            val intent = android.content.Intent(context, CoinWithdrawResultActivity::class.java)
            // Joined with one space, so amount "10" and name "ABC" display as "10 ABC".
            intent.putExtra("COIN_RESULT", "$coinAmount $coinName")
            context.startActivity(intent)
        }
    }
}
