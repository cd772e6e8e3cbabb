/*
 * Shows a screen where the user picks a send type from one of two fragments, currency or coin, and
 * returns the chosen value to the fragment that opened it. Opening the screen with a preset value
 * selects its tab, and checking a radio button swaps in that tab's fragment. The toolbar OK button
 * is enabled only while the view model's send type result holds a non-null value. A click that
 * passes the debounce check puts that value into the result Intent under RESPONSE_SEND_TYPE and
 * closes the screen.
 */
package com.dorvolor.im.chat.packet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment
import app.chat.sendstatus.SendTypeViewModel
import app.ui.ext.initToolbar
import app.ui.ext.visible
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class SendTypeChooseActivity : BaseActivity() {

    private val viewModel: SendTypeViewModel by viewModels()
    private val fragments = ArrayList<Fragment>()

    /**
     * Replaces whatever sits in fcContainer. The commit is asynchronous, so the fragment is
     * attached later, not when this returns.
     */
    fun showFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fcContainer, fragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_type_choose)

        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            initToolbar("")
            setNavigationOnClickListener { onBackPressed() }
        }


        findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
            visible()
            text = getString(R.string.button_ok)
            // With a 500 ms interval, a second tap within half a second of an accepted one is
            // ignored.
            setOnClickListener(DebounceClickListener(500,this@SendTypeChooseActivity))
        }

        val isGroup = intent.getBooleanExtra("IS_GROUP", false)
        val sendType = intent.getParcelableExtra<SendTypeResultVo>("SEND_TYPE")
        // The order matters: the radio listener maps index 0 to currency and index 1 to coin.
        fragments.add(CurrencyChooseFragment.newInstance(isGroup, sendType))
        fragments.add(CoinChooseFragment.newInstance(isGroup, sendType))
        findViewById<RadioGroup>(R.id.rgSendType).apply {
            // The listener is set before any button is checked below, so the first check also
            // shows the first fragment.
            setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rbTypeCoin -> showFragment(fragments[1])
                    R.id.rbTypeCurrency -> showFragment(fragments[0])
                }
                // Each switch disables OK until the result LiveData next emits a non-null value.
                this@SendTypeChooseActivity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = false
            }
        }

        if (sendType != null) {
            if (SendRedPacketContainerActivity.isCoinRedPacketType(sendType.type)) {
                findViewById<AppCompatRadioButton>(R.id.rbTypeCoin).apply {
                    isChecked = true
                }
            } else {
                findViewById<AppCompatRadioButton>(R.id.rbTypeCurrency).apply {
                    isChecked = true
                }
            }
        }
        // With no preset, currency is the default tab.
        if (sendType == null) {
            findViewById<AppCompatRadioButton>(R.id.rbTypeCurrency).apply {
                isChecked = true
            }
        }

        // This is registered after the initial check. If the LiveData already holds a value, this
        // runs with it and overrides the disable done in the radio listener.
        viewModel.getSendTypeResult().observe(this) {
            findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = it != null
        }
    }

    /**
     * If interval is 0, every click that finds a non-null result finishes the screen at once.
     * Otherwise clicks closer together than interval to the last accepted one are dropped. For
     * example, with interval 500, clicks at 1000 ms and 1300 ms: the second is ignored because 300
     * < 500. An accepted click moves lastClickTime even when the result is null.
     */
    class DebounceClickListener(private val interval: Long, private val activity: SendTypeChooseActivity) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                val value = activity.viewModel.getSendTypeResult().value ?: return
                val data = Intent().apply {
                    putExtra(RESPONSE_SEND_TYPE, value)
                }
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                // 防止重复点击
            } else {
                val value = activity.viewModel.getSendTypeResult().value
                if (value != null) {
                    val data = Intent().apply {
                        putExtra(RESPONSE_SEND_TYPE, value)
                    }
                    activity.setResult(Activity.RESULT_OK, data)
                    activity.finish()
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    companion object {
        const val REQUEST_SEND_TYPE = 1101
        const val RESPONSE_SEND_TYPE = "RESPONSE_SEND_TYPE"
        /**
         * SEND_TYPE is left out when null, so the activity reads it back as null and falls back to
         * the currency tab. The result returns to this fragment under REQUEST_SEND_TYPE.
         */
        fun start(fragment: Fragment, isGroup: Boolean, sendType: SendTypeResultVo?) {
            val intent = Intent(fragment.requireActivity(), SendTypeChooseActivity::class.java).apply {
                putExtra("IS_GROUP", isGroup)
                if (sendType != null)
                    putExtra("SEND_TYPE", sendType)
            }
            fragment.startActivityForResult(intent, REQUEST_SEND_TYPE)
        }
    }
}
