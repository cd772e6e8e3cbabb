/*
 * Lets the user enter an amount, shown beside a currency symbol, and returns a QR code result for
 * it to the screen that opened this one. The set button is enabled and coloured only while the
 * amount field holds text. Each accepted tap reads the amount and asks the view model for a QR
 * code, then observes the returned value with this activity as lifecycle owner. A non-empty string
 * result is sent back with RESULT_OK under "qrcode" and "money" and the screen closes; anything
 * else only shows a failure toast.
 */
package com.dorvolor.im.mine.receive.index

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.vm.PaymentsReceivedViewModel
import app.util.DeviceUtils
import app.ui.ext.initToolbar
import app.utils.Resources2
import app.utils.ToastHelper

class SetReceivedMoneyActivity : BaseActivity() {
    companion object {
        /**
         * The result comes back to the caller's onActivityResult under the given requestCode, so
         * callers must open this screen through this method to receive the QR code.
         */
        fun start(context: Activity, requestCode: Int) {
            ActivityCompat.startActivityForResult(
                context,
                Intent(context, SetReceivedMoneyActivity::class.java),
                requestCode, null
            )
        }
    }

    /**
     * Not private because the nested click listener reaches it through its activity reference.
     */
    val paymentsViewModel by viewModels<PaymentsReceivedViewModel>()

    private val moneySymbol = DeviceUtils.getTurkeyCurrencySymbol()
    
    /**
     * 更新设置按钮的可用状态和UI样式
     * @param text 当前输入的文本
     * @param enabledColor 可用状态颜色
     * @param disabledColor 禁用状态颜色
     */
    fun updateSetButtonState(text: Editable?, enabledColor: Int, disabledColor: Int) {
        // Only null or empty text disables the button; the content is not checked as a number
        // here.
        findViewById<MaterialButton>(R.id.setMoneyBtn).isEnabled = !(text == null || text.isEmpty())
        // The stroke and text colours are chosen from the state just set, so the look always
        // matches whether the button can be tapped.
        if (findViewById<MaterialButton>(R.id.setMoneyBtn).isEnabled) {
            findViewById<MaterialButton>(R.id.setMoneyBtn).setStrokeColor(
                ColorStateList.valueOf(
                    enabledColor
                )
            );
            findViewById<MaterialButton>(R.id.setMoneyBtn).setTextColor(enabledColor);

        } else {
            findViewById<MaterialButton>(R.id.setMoneyBtn).setStrokeColor(
                ColorStateList.valueOf(
                    disabledColor
                )
            );
            findViewById<MaterialButton>(R.id.setMoneyBtn).setTextColor(disabledColor);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_set_received_money_layout)


        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(
            getString(R.string.string_set_money),
        )
        toolbar.apply {
            setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }

            })

        }

        //货币符号
        findViewById<AppCompatTextView>(R.id.moneySymbolTitleTv).text = moneySymbol;

        // 提前获取按钮可用/禁用颜色值
        val enabledColor = ContextCompat.getColor(this, R.color.theme_color_blue)
        // Both colours are resolved once and captured by the text watcher below, so each edit
        // reuses them.
        val disabledColor = ContextCompat.getColor(this, R.color.text_DADCE7)

        findViewById<AppCompatEditText>(R.id.moneyValueEdt).apply {
            // 设置初始按钮状态
            updateSetButtonState(this.text, enabledColor, disabledColor)
            
            // The call just above covers text already present when the screen opens; this watcher
            // reruns the same check after every later edit.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(text: Editable?) {
                    updateSetButtonState(text, enabledColor, disabledColor)
                }
            })
            typeface = Resources2.loadTypeface(assets)
        }

        // With a 500 ms delay, every tap goes through the time check, not the zero-delay branch.
        findViewById<MaterialButton>(R.id.setMoneyBtn).setOnClickListener(
            ThrottledClickListener(
                500,
                this@SetReceivedMoneyActivity
            )
        )

    }

    /**
     * 节流点击监听器
     * 防止用户快速连续点击设置按钮
     */
    class ThrottledClickListener(private val delayMillis: Long, val activity: SetReceivedMoneyActivity) :
        View.OnClickListener {
        /**
         * Starting at 0 means the first tap is accepted once the device has been up for at least
         * delayMillis.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero delay skips the time check, so every tap sends a request.
            if (delayMillis == 0L) {
                val money = activity.findViewById<AppCompatEditText>(R.id.moneyValueEdt).text.toString()
                activity.paymentsViewModel
                    .setPaymentMoneyByQrCode(money)
                    .observe(activity, UnthrottledResultObserver(money, this))
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // Example: if the last accepted tap was at 10,000 ms, a tap at 10,300 is dropped (300
            // < 500), while one at 10,600 is accepted.
            if (currentTime - lastClickTime < delayMillis) {
                return
            }

            // Each accepted tap starts a new request and adds one more observer for its result.
            val money = activity.findViewById<AppCompatEditText>(R.id.moneyValueEdt).text.toString()
            activity.paymentsViewModel
                .setPaymentMoneyByQrCode(money)
                .observe(activity, ThrottledResultObserver(money, this))
            // The time is taken after the request is issued, so the 500 ms window starts from that
            // moment.
            lastClickTime = SystemClock.elapsedRealtime()
        }

        class UnthrottledResultObserver<T>(
            val money: String,
            val listener: ThrottledClickListener
        ) : Observer<T> {
            override fun onChanged(it: T) {
                // The value is cast to String and used as the QR code; null or an empty string
                // counts as failure.
                if (it != null && !(it as String).isEmpty()) {
                    ToastHelper.showToastText("set successfully")
                    // 返回二维码和金额
                    val resultData = Intent()
                    resultData.putExtra("qrcode", it)
                    resultData.putExtra("money", money)
                    listener.activity.setResult(Activity.RESULT_OK, resultData)
                    listener.activity.finish()
                } else {
                    ToastHelper.showToastText("setting failed")
                }
            }
        }

        class ThrottledResultObserver<T>(
            val money: String,
            val listener: ThrottledClickListener
        ) : Observer<T> {
            override fun onChanged(it: T) {
                // Same handling as the zero-delay observer: a non-empty string is returned with
                // the typed amount, and anything else is a failure.
                if (it != null && !(it as String).isEmpty()) {
                    ToastHelper.showToastText("set successfully")
                    // 返回二维码和金额
                    val resultData = Intent()
                    resultData.putExtra("qrcode", it)
                    resultData.putExtra("money", money)
                    // The activity is reached through the listener, which holds the only reference
                    // to it.
                    listener.activity.setResult(Activity.RESULT_OK, resultData)
                    listener.activity.finish()
                } else {
                    ToastHelper.showToastText("setting failed")
                }
            }
        }
    }
}
