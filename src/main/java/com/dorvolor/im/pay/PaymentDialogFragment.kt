/*
 * Shows one payment's details in a centered dialog and asks for a password before paying.
 * newInstance puts a PaymentVo into the arguments, and onActivityCreated reads it back and fills
 * the views. When the password boxes report a complete entry, verifyPassword asks the
 * activity-scoped view model to check it. On success, fetchPayment submits the payment and writes
 * the result to paymentState for the host activity to see. A wrong password clears the input and
 * keeps the dialog open, while a failed payment closes it.
 */
package com.dorvolor.im.pay

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import app.ApiResult
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.im.view.AddressDialog
import com.dorvolor.im.widget.NumberTextView

class PaymentDialogFragment : BaseDialogFragment() {
    /**
     * Scoped to the host activity, so the activity and its other fragments share this instance and
     * can see paymentState.
     */
    private val viewModel: PaymentViewModel by activityViewModels()

    /**
     * Stays null until onActivityCreated reads the arguments, and when it is null fetchPayment
     * sends an empty payInfo.
     */
    private var payment: PaymentVo? = null

    companion object {
        fun newInstance(payment: PaymentVo): PaymentDialogFragment =
            PaymentDialogFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read in onActivityCreated, or payment stays null
                    // and nothing is bound.
                    putParcelable("PAYMENT_VO", payment)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_payment_dialog

    override fun initView() {
        // The stub is inflated here, before onActivityCreated runs bindPayment, so the ids looked
        // up there can be found; a ViewStub can be inflated only once.
        requireView().findViewById<ViewStub>(R.id.confirmPayment).inflate()
        requireView().findViewById<AppCompatImageView>(R.id.ivClose)
            .setOnClickListener(ThrottledCloseListener(500, this))
        requireView().findViewById<FillBlankView>(R.id.vPasswordEdit)
            .setOnTextInputCompleteListener {
                // The callback receives the text that was entered, and that text is sent to the
                // view model as the password.
                verifyPassword(it)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        payment = arguments?.getParcelable("PAYMENT_VO")
        payment?.let {
            // isDirectPayment picks which binder fills the views.
            if (it.isDirectPayment()) bindPayment(it) else bindLegacyPayment(it)
        }
    }

    private fun bindPayment(payment: PaymentVo) {
        // fill UI
        view?.findViewById<TextView>(R.id.textViewTransferTo)?.text = payment.transferTo
        view?.findViewById<TextView>(R.id.textViewWalletAddress)?.text = payment.coinAddress
        view?.findViewById<NumberTextView>(R.id.textViewAmount)?.text = payment.amount
        view?.findViewById<TextView>(R.id.textViewServiceFee)?.text = payment.serviceFee
        // fill amount exchange
        if (!TextUtils.isEmpty(payment.amountExchange)) {
            view?.findViewById<TextView>(R.id.textViewHiddenAmount)?.text = payment.amountExchange
        }
        // open the address dialog on click
        view?.findViewById<View>(R.id.textViewWalletAddress)?.setOnClickListener(
            ThrottledClickListener(500, this, payment)
        )
        // fill rate
        if (!payment.isRateEmpty()) {
            // The label and the value are shown or hidden together, so a label never appears
            // without its rate.
            view?.findViewById<AppCompatTextView>(R.id.textViewLabelRate)?.setVisible()
            view?.findViewById<AppCompatTextView>(R.id.textViewRate)?.setVisible()
            view?.findViewById<TextView>(R.id.textViewRate)?.text = payment.rate
        } else {
            view?.findViewById<AppCompatTextView>(R.id.textViewLabelRate)?.setGone()
            view?.findViewById<AppCompatTextView>(R.id.textViewRate)?.setGone()
        }
    }

    private fun bindLegacyPayment(payment: PaymentVo) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getGravity(): Int = Gravity.CENTER

    // region actions, network
    private class ThrottledClickListener(
        private val interval: Long,
        private val fragment: PaymentDialogFragment,
        private val payment: PaymentVo
    ) : View.OnClickListener {
        /**
         * Starts at 0, and elapsedRealtime counts from boot, so the first click passes once the
         * device has been up longer than the interval.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of 0 turns throttling off, and every click opens the dialog.
            if (interval == 0L) {
                AddressDialog(fragment).showContent(payment.coinAddress)
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // Example with a 500 ms interval: a click at 10000 is accepted; one at 10300 differs
            // by 300 and is dropped; one at 10600 passes.
            if (currentTime - lastClickTime < interval) {
                return
            }
            AddressDialog(fragment).showContent(payment.coinAddress)
            // The time is read after showContent returns, so the window starts once the dialog
            // call finishes.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class ThrottledCloseListener(
        private val interval: Long,
        private val fragment: PaymentDialogFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.dismiss()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // Presses within 500 ms of the last accepted one are dropped, so dismiss() runs once per
            // burst.
            if (currentTime - lastClickTime < interval) {
                return
            }
            fragment.dismiss()
            // As in the address listener, the timestamp is taken after dismiss returns.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private fun verifyPassword(password: String) {
        val passwordView = requireView().findViewById<FillBlankView>(R.id.vPasswordEdit)
        val allText = passwordView.allText

        // The loading indicator stays up through a successful check; fetchPayment's observer hides
        // it.
        showLoading(false)
        viewModel.verifyPassword(password).observe(this) {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    // The transaction id from the password check links the payment request to that
                    // check.
                    fetchPayment(it.value.transactionId, payment?.payInfo ?: "")
                }

                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    hideLoading()
                    // clear text input
                    requireView().findViewById<FillBlankView>(R.id.vPasswordEdit).clear()
                    // End and Failure are handled alike: the boxes are cleared so the user can
                    // retype, and the dialog stays open.
                    ToastHelper.showToastText(it.msg)
                }

                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    hideLoading()
                    // clear text input
                    requireView().findViewById<FillBlankView>(R.id.vPasswordEdit).clear()
                    ToastHelper.showToastText(it.msg)
                }
                else -> {}
            }
        }
    }

    private fun fetchPayment(idt: String, payInfo: String) {
        viewModel.payment(idt, payInfo).observe(this) {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    hideLoading()
                    // The result reaches the activity only through the shared view model, and the
                    // dialog is not dismissed here.
                    viewModel.paymentState.value = it.value
                }

                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    hideLoading()
                    ToastHelper.showToastText(it.msg)
                    // Unlike password errors, a payment error closes the dialog after the message
                    // is shown.
                    dismiss()
                }

                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    hideLoading()
                    ToastHelper.showToastText(it.msg)
                    dismiss()
                }
                else -> {}
            }
        }
    }
    // endregion
}
