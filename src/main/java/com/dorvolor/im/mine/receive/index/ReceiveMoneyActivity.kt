/*
 * Shows a receive-money screen whose content comes from a delegate chosen by the launch type. The
 * delegate supplies the toolbar state, the receive info and the QR code bitmaps, and the activity
 * puts them on screen. onCreate sets the layout, creates and attaches the delegate, binds the
 * page, wires the buttons and then requests data; the success callback draws the QR code and the
 * address. Results from the coin-address, coin-choice and set-amount screens rewrite the
 * delegate's receive info and regenerate the QR code. Every click listener keeps its own
 * last-click time and ignores taps that come within 500 ms of the last tap it handled.
 */
package com.dorvolor.im.mine.receive.index

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.coin.CoinAddressActivity
import com.dorvolor.im.mine.receive.SplitBillActivity
import com.dorvolor.im.mine.receive.TransferBackCardActivity
import com.dorvolor.im.setting.AppSettingPreference
import app.util.DeviceUtils
import app.utils.ImmersiveHelper
import app.support.status.bar.WindowUtils
import i.t.d.l.e.model.ActionState
import i.t.d.l.e.model.ReceiveDelegateFactory
import i.t.d.l.e.model.ToolbarState
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReceiveMoneyActivity : BaseActivity() {

    /**
     * Assigned in onCreate. Any member, including the nested click listeners that reach it through
     * their activity reference, throws UninitializedPropertyAccessException if it reads this field
     * before then.
     */
    private lateinit var mReceiveDelegate: IReceiveDelegate
    /**
     * Read once when the activity is constructed, then appended after the amount in the set-amount
     * result.
     */
    private val currencyUnit = DeviceUtils.getCurrencySymbol()

    companion object {
        const val RECEIVE_TYPE = "RECEIVE_TYPE"
        const val RECEIVE_DEFAULT_ID = "RECEIVE_DEFAULT_ID"
        // Request code for the set-amount screen. onActivityResult matches it alongside the
        // literal codes 1023 and 1333.
        const val SET_RECEIVED_MONEY_REQUEST_CODE = 60001

        // The type chooses the delegate through ReceiveDelegateFactory, and a missing extra reads
        // as 0. defaultId defaults to an empty string and is handed to requestData in onCreate.
        fun start(context: Context, type: Int, defaultId: String = "") {
            val intent = Intent(context, ReceiveMoneyActivity::class.java)
            intent.putExtra(RECEIVE_TYPE, type)
            intent.putExtra(RECEIVE_DEFAULT_ID, defaultId)
            context.startActivity(intent)
        }
    }

    /**
     * Acts only when the status text equals the set-amount string. It then regenerates the QR code
     * with empty content (only if receive info exists), restores the button label, and clears and
     * hides the amount text.
     */
    fun showStatus(status: ActionState) {
        if (status.text == getString(R.string.receive_set_amount)) {
            mReceiveDelegate.getReceiveInfo()?.let {
                createQrCode()
            }
            findViewById<TextView>(R.id.receiveSetAmount).text = getString(R.string.receive_set_amount)
            findViewById<TextView>(R.id.receiveMoneyTv).text = ""
            findViewById<AppCompatTextView>(R.id.receiveMoneyTv).setGone()
        }
    }

    /**
     * A null content becomes "". The bitmap is built on the IO dispatcher. If it throws, the
     * exception is logged and the result is null, so the image keeps its previous bitmap. The
     * coroutine belongs to lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    fun createQrCode(qrCodeContent: String? = "") {
        lifecycleScope.launch {
            val qrCodeBitmap: Bitmap? = withContext(Dispatchers.IO) {
                try {
                    mReceiveDelegate.generateQrCode(qrCodeContent ?: "")
                }catch (e: Exception) {
                    Log.d("fetch", e.message ?: "")
                    e.printStackTrace()
                    null
                }
            }
            // Runs back on the main dispatcher once withContext returns, so the view is touched on
            // the UI thread.
            qrCodeBitmap?.let { findViewById<AppCompatImageView>(R.id.receiveQrCode).setImageBitmap(it) }
        }
    }

    /**
     * Produces the label, a blank line, then the address, for example "label\n\naddress".
     * SpanUtils applies setFontSize and setBold to the segment appended just before them, so only
     * the label is bold and sized to sp_15.
     */
    fun buildAddressText(address: String): SpannableStringBuilder =
        SpanUtils().apply {
            append(getString(R.string.coin_transaction_address))
            setFontSize(resources.getDimensionPixelSize(R.dimen.sp_15))
            setBold()
            appendLine()
            appendLine()
            append(address)
        }.create()

    /**
     * Copies a ToolbarState onto the views. counter is a drawable id for the title's start icon,
     * menuStatus.actionId is the end icon of the "more" text, and each action's labelRes is
     * resolved as a color. colorRes is assigned straight to visibility, so it must hold a View
     * visibility constant.
     */
    fun bindPage(state: ToolbarState) {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(state.title, 0, R.drawable.ic_back_white, iconTint = R.color.white)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.receiveMoneyTitle).text = state.subtitle
        getDrawable(state.counter)?.let {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // size is set first.
            val wrapped = it.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
            this@ReceiveMoneyActivity.findViewById<AppCompatTextView>(R.id.receiveMoneyTitle).setCompoundDrawables(wrapped, null, null, null)
        }

        findViewById<TextView>(R.id.receiveMoneyMore).text = state.menuStatus.text
        getDrawable(state.menuStatus.actionId)?.let {
            val wrapped = it.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
            this@ReceiveMoneyActivity.findViewById<AppCompatTextView>(R.id.receiveMoneyMore).setCompoundDrawables(null, null, wrapped, null)
        }

        findViewById<TextView>(R.id.receiveSetAmount).text = state.leftAction.text
        findViewById<AppCompatTextView>(R.id.receiveSetAmount).setTextColor(ContextCompat.getColor(application, state.leftAction.labelRes))
        findViewById<TextView>(R.id.receiveSaveImage).text = state.rightAction.text
        findViewById<AppCompatTextView>(R.id.receiveSaveImage).setTextColor(ContextCompat.getColor(application, state.rightAction.labelRes))

        // 分割 转账
        findViewById<TextView>(R.id.receiveSplitBill).visibility = state.colorRes
        findViewById<View>(R.id.receiveSplitBillDivider).visibility = state.colorRes

        findViewById<TextView>(R.id.receiveTransfer).visibility = state.colorRes
        findViewById<View>(R.id.receiveTransferDivider).visibility = state.colorRes

        // Each bindPage call installs new listener instances, and each new instance starts with a
        // last-click time of 0.
        findViewById<AppCompatTextView>(R.id.receiveSplitBill).setOnClickListener(SplitBillClickListener(this))
        findViewById<AppCompatTextView>(R.id.receiveTransfer).setOnClickListener(TransferClickListener(this))
    }

    /**
     * Opens TransferBackCardActivity with the debounce. For example, a tap at 10,000 ms is handled
     * and stamps 10,000, a tap at 10,300 gives 300 < 500 and is ignored, and a tap at 10,600 is
     * handled. The first tap passes because elapsedRealtime counts from boot.
     */
    private class TransferClickListener(private val activity: ReceiveMoneyActivity) : View.OnClickListener {
        private val delay = 500L
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.startActivity(
                    Intent(
                        activity,
                        TransferBackCardActivity::class.java
                    )
                )
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) return
            activity.startActivity(Intent(activity, TransferBackCardActivity::class.java))
            // The stamp is taken after startActivity returns, so the 500 ms window is measured
            // from the end of the handled tap.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Works the same way as TransferClickListener but opens SplitBillActivity.
     */
    private class SplitBillClickListener(private val activity: ReceiveMoneyActivity) : View.OnClickListener {
        private val delay = 500L
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.startActivity(
                    Intent(
                        activity,
                        SplitBillActivity::class.java
                    )
                )
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) return
            activity.startActivity(Intent(activity, SplitBillActivity::class.java))
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Asks the delegate to open the coin chooser. As a nested class it may read the activity's
     * private delegate field.
     */
    private class MoreClickListener(private val activity: ReceiveMoneyActivity) : View.OnClickListener {
        private val delay = 500L
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.mReceiveDelegate.openCoinChoose()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) return
            activity.mReceiveDelegate.openCoinChoose()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Reads the receive info once per field. title and address fall back to "", but remark stays
     * null when the info or its subtitle is null.
     */
    private class CoinAddressClickListener(private val activity: ReceiveMoneyActivity) : View.OnClickListener {
        private val delay = 500L
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                val coinName = activity.mReceiveDelegate.getReceiveInfo()?.title ?: ""
                val coinAddress = activity.mReceiveDelegate.getReceiveInfo()?.address ?: ""
                val remark = activity.mReceiveDelegate.getReceiveInfo()?.subtitle
                CoinAddressActivity.start(activity, coinName, coinAddress, remark)
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) return
            val coinName = activity.mReceiveDelegate.getReceiveInfo()?.title ?: ""
            val coinAddress = activity.mReceiveDelegate.getReceiveInfo()?.address ?: ""
            val remark = activity.mReceiveDelegate.getReceiveInfo()?.subtitle
            CoinAddressActivity.start(activity, coinName, coinAddress, remark)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Stores the flag as true, then hides the group. refreshCloseQrCodeVisibility reads the same
     * flag, so the group also stays hidden on later resumes.
     */
    private class CloseQrCodeClickListener(private val activity: ReceiveMoneyActivity) : View.OnClickListener {
        private val delay = 500L
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                AppSettingPreference.getInstance().setEnableMyReceivedQrCode(true)
                activity.findViewById<Group>(R.id.closeQrCodeGroup).setGone()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) return
            AppSettingPreference.getInstance().setEnableMyReceivedQrCode(true)
            activity.findViewById<Group>(R.id.closeQrCodeGroup).setGone()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The group is gone while the preference flag is true and visible otherwise. It is called from
     * onResume on every resume.
     */
    fun refreshCloseQrCodeVisibility() {
        val group = findViewById<Group>(R.id.closeQrCodeGroup)
        if (AppSettingPreference.getInstance().isEnableMyReceivedQrCode()) {
            group.setGone()
        } else {
            group.setVisible()
        }
    }

    /**
     * Any result other than RESULT_OK, including a cancel, is ignored before the request code is
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            // The returned address string is written into both id and subtitle, becomes the QR
            // content and is shown as the address label. If the extra is missing, nothing changes.
            1023 ->
                data?.getStringExtra("RESPONSE_COIN_ADDRESS")?.let {
                    mReceiveDelegate.getReceiveInfo()?.id = it
                    mReceiveDelegate.getReceiveInfo()?.subtitle = it
                    createQrCode(it)
                    findViewById<AppCompatTextView>(R.id.receiveAddress).setVisible()
                    findViewById<TextView>(R.id.receiveAddress).text = buildAddressText(it)
                }
            1333 -> data?.let {
                // A missing parcel leaves only this let block, so no field or view is changed.
                val coinRes: CoinEntity = it.getParcelableExtra("COIN_CHOICE_SINGLE_RESULT") ?: return@let
                // Fields are copied crosswise as written: title takes the coin id, address takes
                // the name, and id and subtitle both take the coin address. remark takes the
                // icon's max value or "".
                mReceiveDelegate.getReceiveInfo()?.title = coinRes.id
                mReceiveDelegate.getReceiveInfo()?.address = coinRes.name
                mReceiveDelegate.getReceiveInfo()?.id = coinRes.address
                mReceiveDelegate.getReceiveInfo()?.subtitle = coinRes.address
                mReceiveDelegate.getReceiveInfo()?.remark = coinRes.icon?.max ?: ""
                findViewById<AppCompatTextView>(R.id.receiveAddress).setVisible()
                findViewById<TextView>(R.id.receiveAddress).text = buildAddressText(coinRes.address ?: "")

                findViewById<TextView>(R.id.receiveMoneyMore).text = coinRes.name
                // A null coin address reaches createQrCode as null and is turned into "" there.
                createQrCode(coinRes.address)
            }
            // Shows the amount with the currency symbol after it; for example, money "12.50" with
            // symbol "¥" displays "12.50¥". The button switches to the clear-amount label, and the
            // QR code is rebuilt from the returned qrcode extra.
            SET_RECEIVED_MONEY_REQUEST_CODE -> data?.let {
                val qrCode = it.getStringExtra("qrcode")
                val money = it.getStringExtra("money")
                findViewById<AppCompatTextView>(R.id.receiveMoneyTv).setVisible()
                findViewById<TextView>(R.id.receiveMoneyTv).text = "$money$currencyUnit"
                findViewById<TextView>(R.id.receiveSetAmount).text = getString(R.string.receive_clear_amount)
                // Also writes the clear-amount label into the delegate's UI state, so the state
                // object and the button show the same text.
                mReceiveDelegate.getUiState().leftAction.text = getString(R.string.receive_clear_amount)
                createQrCode(qrCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersiveHelper.applyImmersive(this)
        setContentView(R.layout.activity_me_receive_money)
        val statusBarHeight = WindowUtils.getStatusBarHeight()
        // Pads the window by the status bar height plus 20, in whatever unit WindowUtils uses for
        // both values.
        WindowUtils.setStatusBarPadding(window, statusBarHeight + 20)

        // The delegate is created and attached before getUiState is read for bindPage.
        mReceiveDelegate = ReceiveDelegateFactory.INSTANCE.createDelegate(intent.getIntExtra(RECEIVE_TYPE, 0))
        mReceiveDelegate.attach(this)
        bindPage(mReceiveDelegate.getUiState())
        findViewById<AppCompatTextView>(R.id.receiveMoneyMore).setOnClickListener(MoreClickListener(this))

        // Left action: shows loading and runs leftAction on the IO dispatcher, where an exception
        // becomes a null state. A non-null state goes through showStatus and relabels the button.
        // hideLoading runs whether or not a state came back.
        findViewById<AppCompatTextView>(R.id.receiveSetAmount).setOnClickListener(object : View.OnClickListener {
            private val delay: Long = 500
            private var lastClickTime: Long = 0

            override fun onClick(v: View) {
                if (delay == 0L) {
                    showLoading()
                    lifecycleScope.launch {
                        val state = withContext(Dispatchers.IO) {
                            try {
                                mReceiveDelegate.leftAction()
                            }catch (e: Exception) {
                                Log.d("fetch", e.message ?: "")
                                e.printStackTrace()
                                null
                            }
                        }
                        state?.let {
                            showStatus(it)
                            findViewById<TextView>(R.id.receiveSetAmount).text = it.text
                            if (it.enabled) {
                                ToastHelper.showToastText(getString(R.string.operate_success))
                                // The success toast shows once per state object: clearing enabled
                                // keeps it from showing again if the same instance is returned
                                // later.
                                it.enabled = false
                            }
                        }
                        hideLoading()
                    }
                    return
                }
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime < delay) return
                showLoading()
                lifecycleScope.launch {
                    val state = withContext(Dispatchers.IO) {
                        try {
                            mReceiveDelegate.leftAction()
                        }catch (e: Exception) {
                            Log.d("fetch", e.message ?: "")
                            e.printStackTrace()
                            null
                        }
                    }
                    state?.let {
                        showStatus(it)
                        findViewById<TextView>(R.id.receiveSetAmount).text = it.text
                        if (it.enabled) {
                            ToastHelper.showToastText(getString(R.string.operate_success))
                            it.enabled = false
                        }
                    }
                    hideLoading()
                }
                // Stamped right after the coroutine is launched, not when it finishes. A tap 500
                // ms later can therefore start a second leftAction while the first is still
                // running.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        // Right action: same flow as the left action, but it never calls showStatus and only
        // relabels its own button.
        findViewById<AppCompatTextView>(R.id.receiveSaveImage).setOnClickListener(object : View.OnClickListener {
            private val delay: Long = 500
            private var lastClickTime: Long = 0

            override fun onClick(v: View) {
                if (delay == 0L) {
                    showLoading()
                    lifecycleScope.launch {
                        val state = withContext(Dispatchers.IO) {
                            try {
                                mReceiveDelegate.rightAction()
                            }catch (e: Exception) {
                                Log.d("fetch", e.message ?: "")
                                e.printStackTrace()
                                null
                            }
                        }
                        state?.let {
                            findViewById<TextView>(R.id.receiveSaveImage).text = it.text
                            if (it.enabled) {
                                ToastHelper.showToastText(getString(R.string.operate_success))
                                it.enabled = false
                            }
                        }
                        hideLoading()
                    }

                    return
                }
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime < delay) return
                showLoading()
                lifecycleScope.launch {
                    val state = withContext(Dispatchers.IO) {
                        try {
                            mReceiveDelegate.rightAction()
                        }catch (e: Exception) {
                            Log.d("fetch", e.message ?: "")
                            e.printStackTrace()
                            null
                        }
                    }
                    state?.let {
                        findViewById<TextView>(R.id.receiveSaveImage).text = it.text
                        if (it.enabled) {
                            ToastHelper.showToastText(getString(R.string.operate_success))
                            it.enabled = false
                        }
                    }
                    hideLoading()
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
        findViewById<AppCompatTextView>(R.id.receiveAddress).setOnClickListener(CoinAddressClickListener(this))

        findViewById<AppCompatTextView>(R.id.setOpenQrCode).setOnClickListener(CloseQrCodeClickListener(this))

        // The loading shown here is hidden at the start of the requestData callback, whether or
        // not the request succeeds.
        showLoading()
        val id = intent.getStringExtra(RECEIVE_DEFAULT_ID) ?: ""
        // The callback's second argument is ignored, and the default id from the intent is passed
        // as the trailing argument.
        mReceiveDelegate.requestData({ success, _ ->
            hideLoading()
            if (success) {
                createQrCode()

                mReceiveDelegate.getReceiveInfo()?.let {
                    findViewById<AppCompatTextView>(R.id.receiveMoneyMore).text = it.address ?: ""
                    findViewById<AppCompatTextView>(R.id.receiveMoneyTip).text = it.phone
                    // Only an empty subtitle hides the address. A null subtitle fails the `==
                    // true` check, so the label is shown with the heading and an empty address.
                    if (it.subtitle?.isEmpty() == true) {
                        findViewById<AppCompatTextView>(R.id.receiveAddress).setGone()
                    } else {
                        findViewById<AppCompatTextView>(R.id.receiveAddress).setVisible()
                        findViewById<TextView>(R.id.receiveAddress).text = buildAddressText(it.subtitle ?: "")
                    }
                }
            }
        }, id)
    }

    /**
     * Re-reads the QR-group flag on every resume, then asks the delegate for the unread count. A
     * count above 0 is shown as a number; 0 or less hides the badge.
     */
    override fun onResume() {
        super.onResume()
        refreshCloseQrCodeVisibility()
        
        // 更新未读消息数量显示
        mReceiveDelegate.notifyResult { unreadCount -> 
            if (unreadCount > 0) {
                findViewById<TextView>(R.id.receiveUnRead).text = unreadCount.toString()
                findViewById<AppCompatTextView>(R.id.receiveUnRead).setVisible()
            } else {
                findViewById<AppCompatTextView>(R.id.receiveUnRead).setGone()
            }
        }
    }
}
