/*
 * Shows a bottom sheet with two wallet menu entries and a cancel button. A caller opens it with
 * showWalletMenus and then registers a callback through setOnCompleteListener. Each entry passes a
 * localized label and a numeric id (1 for transactions, 2 for payment management) to that
 * callback, then dismisses the sheet. Each button has its own listener with its own last-click
 * time, so the 500 ms window ignores repeated taps on one button, not across buttons.
 */
package com.dorvolor.im.mine.dialog

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import kotlinx.android.synthetic.main.dialog_wallet_meun_view.*

class DialogBottomSheetWalletMenus : BottomSheetDialogFragment() {
    // Null until setOnCompleteListener runs; the safe-call invocations mean a tap before then only
    // dismisses.
    private var complete: ((type: String, id: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_wallet_meun_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 500 is the debounce window in milliseconds, compared against
        // SystemClock.elapsedRealtime.
        myTransactionsBtn.setOnClickListener(TransactionsClickListener(500))
        myPaymentManagementBtn.setOnClickListener(
            PaymentManagementClickListener(
                500
            )
        )
        cancelBtn.setOnClickListener(CancelClickListener(500))
    }

    fun setOnCompleteListener(complete: (type: String, id: Int) -> Unit) {
        this.complete = complete
    }

    inner class TransactionsClickListener(private val differ: Long) :
        View.OnClickListener {
        /**
         * Starting at 0 lets the first tap through once the device has been up longer than the
         * window.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero window turns debouncing off, so every tap reports and dismisses.
            if (differ == 0L) {
                complete?.invoke(getString(R.string.wallet_transactions), 1)
                dismiss()
            } else {
                // Example: a tap at 10000 ms stores 10000; a tap at 10300 gives 300 < 500 and is
                // dropped; a tap at 10600 passes.
                if (SystemClock.elapsedRealtime() - lastClickTime < differ) {
                    return
                }
                // 防抖过的点击事件
                complete?.invoke(getString(R.string.wallet_transactions), 1)
                dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    inner class PaymentManagementClickListener(private val differ: Long) :
        View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // Same logic as the transactions listener, but reports id 2.
            if (differ == 0L) {
                complete?.invoke(getString(R.string.string_payment_management), 2)
                dismiss()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < differ) {
                    return
                }
                // 防抖过的点击事件
                complete?.invoke(getString(R.string.string_payment_management), 2)
                dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    inner class CancelClickListener(private val differ: Long) : View.OnClickListener {
        private var lastClickTime: Long = 0

        /**
         * Cancel only dismisses and never invokes the callback.
         */
        override fun onClick(v: View) {
            if (differ == 0L) {
                dismiss()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < differ) {
                    return
                }
                // 防抖过的点击事件
                dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds a new instance on each call and shows it under a fixed tag; it is returned so the
         * caller can attach the listener.
         */
        fun showWalletMenus(fm: FragmentManager): DialogBottomSheetWalletMenus {
            return DialogBottomSheetWalletMenus().apply {
                show(fm, "DialogBottomSheetWalletMenus")
            }
        }
    }
}
