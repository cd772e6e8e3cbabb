/*
 * Shows the top-up success screen. launch stores the amount string under the "money" extra, and
 * onCreate reads it back and shows it after the currency symbol. The toolbar back arrow and the
 * finish button both close the screen.
 */
package com.dorvolor.im.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.util.DeviceUtils

class TopUpSucceedActivity : BaseActivity() {

    companion object {
        fun launch(context: Context, money: String) {
            val intent = Intent(context, TopUpSucceedActivity::class.java)
                .apply { putExtra("money", money) }
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_succeed_layout)

        val mToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        mToolbar.initToolbar("")
        mToolbar.setNavigationOnClickListener {
            finish()
        }

        // The !! makes onCreate throw if the activity starts without a "money" extra.
        val money = intent.getStringExtra("money")!!
        findViewById<AppCompatTextView>(R.id.moneyTv).apply {
            // For money "50", the text is the symbol, a space, then "50".
            text = "${DeviceUtils.getTurkeyCurrencySymbol()} $money"
        }

        findViewById<MaterialButton>(R.id.finishBtn).apply {
            // With 500 ms, a second tap 300 ms after an accepted one is ignored.
            setOnClickListener(DebouncedClickListener(500L, this@TopUpSucceedActivity))
        }
    }
}
