/*
 * Shows a bottom sheet menu with history, payments, a received-QR-code toggle and cancel, each
 * wired through the file-private click throttle at 500 ms. History opens
 * ReceiveMoneyHistoryActivity and closes the sheet, and payments shows a toast and closes it. The
 * toggle flips the flag in AppSettingPreference, relabels itself and calls the setOnComplete
 * callback, leaving the sheet open. show creates and displays the sheet and returns it, so a
 * callback can be chained onto the result.
 */
package com.dorvolor.im.mine.dialog

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import com.dorvolor.im.mine.receive.index.ReceiveMoneyHistoryActivity
import com.dorvolor.im.setting.AppSettingPreference
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.dialog_received_money_meun_view.*

/**
 * Runs [action] on click, ignoring clicks that follow the last handled one within [interval] ms.
 * An interval of 0 disables the throttling.
 */
private inline fun View.setThrottledClickListener(interval: Long, crossinline action: () -> Unit) {
    // Each call builds a new listener object, so every view keeps its own lastClickTime and
    // throttling one button never blocks another.
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                action()
                return
            }
            // lastClickTime starts at 0 and elapsedRealtime counts from boot, so the first click
            // passes; after a click handled at 10000 ms, a click at 10300 is dropped (300 < 500)
            // and one at 10600 runs.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            action()
            // The timestamp is taken after action returns, so the window starts when the handler
            // finishes rather than when the tap arrived.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

class DialogBottomSheetReceivedMoneyMenus : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_received_money_meun_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myHistoryBtn.setThrottledClickListener(500L) {

            onItemSelected?.invoke(getString(R.string.string_my_requests), 1)

            // The activity is started before dismiss so the fragment is still attached and has a
            // context when the intent is built.
            startActivity(
                Intent(
                    context,
                    ReceiveMoneyHistoryActivity::class.java
                )
            )

            dismiss()
        }
        myFQABtn.setThrottledClickListener(500L) {

            onItemSelected?.invoke(getString(R.string.string_my_payments), 2)
            ToastHelper.showToast(R.string.prompt_stay_tuned)
            dismiss()
        }
        setDisableButtonText(AppSettingPreference.getInstance().isEnableMyReceivedQrCode())
        myDisableBtn.setThrottledClickListener(500L) {

            val isEnableMyReceivedQrCode =
                AppSettingPreference.getInstance().isEnableMyReceivedQrCode()
            AppSettingPreference.getInstance()
                .setEnableMyReceivedQrCode(!isEnableMyReceivedQrCode)
            // The label is set from the computed new value instead of re-reading the preference;
            // the button reads "disable" while the flag is on.
            setDisableButtonText(!isEnableMyReceivedQrCode)
            onComplete?.invoke()
        }
        cancelBtn.setThrottledClickListener(500L) {
            dismiss()
        }
    }

    private fun setDisableButtonText(enableMyReceivedQrCode: Boolean) {
        myDisableBtn
            .let {
                it.text = if (enableMyReceivedQrCode) {
                    getString(R.string.string_disable)
                } else {
                    getString(R.string.string_enable)
                }
            }

    }

    private var onComplete: (() -> Unit)? = null
    fun setOnComplete(complete: (() -> Unit)): DialogBottomSheetReceivedMoneyMenus {
        onComplete = complete
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private var onItemSelected: ((title: String, i: Int) -> Unit)? = null


    companion object {
        fun show(
            fragmentManager: FragmentManager,
        ): DialogBottomSheetReceivedMoneyMenus {
            val sheetDialogFragment = DialogBottomSheetReceivedMoneyMenus()
            sheetDialogFragment
                .show(
                    fragmentManager,
                    "DialogBottomSheetReceiptMenus"
                )
            return sheetDialogFragment
        }
    }

}
