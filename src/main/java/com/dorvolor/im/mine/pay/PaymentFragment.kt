/*
 * Shows a payment confirmation dialog with the amount, a funding source and a password box, and
 * hands the entered password and chosen card back to the caller. `create` stores a `Payment` in
 * the arguments and shows the dialog. `initView` reads it back, picks the title from `business`
 * and inflates one of two stubs. It also loads a default card for most currency types.
 * `bindPayView` keeps `selectedCard` and `cardLabel` up to date, both from the default-card fetch
 * and from the method picker. When the password is complete, `completeListener` receives the
 * password and `selectedCard`, and the dialog dismisses.
 */
package com.dorvolor.im.mine.pay

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.mine.vm.BankCardViewModel
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.im.widget.NumberTextView
import app.ui.ext.setGone
import app.ui.ext.setVisible

/**
 * Dialog centered on screen; all content is built in `initView` from the `Payment` argument.
 */
class PaymentFragment : BaseDialogFragment() {

    private val viewModel: BankCardViewModel by viewModels()
    /**
     * Last card bound by `bindPayView`. It stays null when no card was bound, for example for
     * currency types 102 and 103 or when the default-card fetch yields null.
     */
    private var selectedCard: BankCardModel? = null
    private var passwordInput: FillBlankView? = null
    private var completeListener: ((String, BankCardModel?) -> Unit)? = null
    private var clickListener: ((PaymentFragment, String) -> Unit)? = null
    /**
     * Starts as "Balance" until a card is bound. It is then replaced by the card name (type -1) or
     * the card number, and passed to the method picker as the current choice.
     */
    private var cardLabel: String? = "Balance"

    /**
     * Argument payload for the dialog; `price` and `unit` are the only fields without defaults.
     */
    data class Payment(
        val id: String? = null,
        val price: String,
        val serviceFee: String? = null,
        val serviceRate: String? = null,
        val business: Int = 1,
        val cardNumber: String? = null,
        val recipientName: String? = null,
        val currencyType: Int = 101,
        val unit: String,
        val approximate: String? = null,
        val isSubTitleVisible: Boolean = false,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Write order must match the positional read order in `createFromParcel` exactly; the
         * boolean travels as 1 or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(price)
            parcel.writeString(serviceFee)
            parcel.writeString(serviceRate)
            parcel.writeInt(business)
            parcel.writeString(cardNumber)
            parcel.writeString(recipientName)
            parcel.writeInt(currencyType)
            parcel.writeString(unit)
            parcel.writeString(approximate)
            parcel.writeInt(if (isSubTitleVisible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Payment> {
            override fun createFromParcel(parcel: Parcel): Payment {
                // Reads follow the constructor's parameter order. `price` and `unit` are asserted
                // non-null, so a null at either position throws.
                return Payment(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<Payment?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns the fragment so it can be chained straight after `create`.
     */
    fun setCompleteListener(completeListener: ((String, BankCardModel?) -> Unit)?): PaymentFragment {
        this.completeListener = completeListener
        return this
    }

    fun setClickListener(listener: (PaymentFragment, String) -> Unit) {
        this.clickListener = listener
    }

    override fun getGravity(): Int = Gravity.CENTER

    @SuppressLint("SetTextI18n")
    private fun bindPayView(model: BankCardModel, payView: View): String? {
        selectedCard = model
        val addIconSize = resources.getDimension(R.dimen.dp_38).toInt()

        // Throws if model.type has no icon entry in cardLogoMap2.
        val resId = BankCardModel.cardLogoMap2[model.type]!!
        val addCardIcon = ImageUtils.getBitmap(resId, addIconSize, addIconSize)
        // Type -1 cards are labelled by name, others by number; the same value is returned to the
        // caller.
        cardLabel = if (model.type == -1) model.name else model.number
        payView.findViewById<AppCompatTextView>(R.id.textView)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ImageUtils.bitmap2Drawable(addCardIcon),
            null,
            requireActivity().getDrawable(R.drawable.ic_next_gray),
            null
        )
        if (model.type == -1) payView.findViewById<AppCompatTextView>(R.id.textView)
            ?.setText(model.getCardBrand())
        else payView.findViewById<AppCompatTextView>(R.id.textView)?.setText(model.getCardBrand() + '(' + model.number?.trim()
            ?.takeLast(4) + ')')
        return cardLabel
    }

    override fun getLayoutId(): Int = R.layout.dialog_pay_view

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Without a `Payment` argument the dialog dismisses itself and nothing is built.
        val payment = arguments?.getParcelable<Payment>(INSTANCE) ?: return dismiss()

        requireView().findViewById<AppCompatTextView>(R.id.titleTv).text =
            payment.run {
                // Business 1, 5 and 7 use fixed strings, and 6 appends card number and recipient.
                // Any other code shows the recipient either in the title or, when
                // `isSubTitleVisible`, in a clickable subtitle.
                when (business) {
                    1 -> getString(R.string.string_red_packet_title)
                    5 -> getString(R.string.balance_top_up_balance)
                    6 -> "${getString(R.string.string_transfer_to)} $cardNumber $recipientName"
                    7 -> getString(R.string.balance_withdraw)
                    else -> {
                        if (isSubTitleVisible) {
                            requireView().findViewById<AppCompatTextView>(R.id.subTitleTv)
                                .setVisible()
                            requireView().findViewById<AppCompatTextView>(R.id.subTitleTv).text =
                                recipientName
                            // A subtitle click passes this fragment and the subtitle's current
                            // text to `clickListener`, at most once per 500 ms.
                            requireView().findViewById<AppCompatTextView>(R.id.subTitleTv)
                                .setThrottledClickListener(500L) {
                                    clickListener?.invoke(
                                        this@PaymentFragment,
                                        requireView().findViewById<AppCompatTextView>(R.id.subTitleTv).text.toString()
                                    )
                                }
                            getString(R.string.string_transfer_to)
                        } else "${getString(R.string.string_transfer_to)} $recipientName"
                    }
                }
            }

        payment.run {
            val payView =
                when (business) {
                    // Business 7 and 103 use the withdraw layout, all others the pay layout.
                    // Inflating replaces the stub, so this runs once per view.
                    7, 103 -> requireView().findViewById<ViewStub>(R.id.mWithdrawViewStub).inflate()
                    else -> requireView().findViewById<ViewStub>(R.id.mPayViewStub).inflate()
                }

            // Outside currency types 102 and 103, the default card for `price` is fetched. The
            // loading overlay stays until the result arrives; for 102 and 103 it is hidden at
            // once.
            if (currencyType != 102 && currencyType != 103) {
                requireView().findViewById<NumberTextView>(R.id.mPayPriceTv)
                    .setNumberText(unit, price)
                //set default payment card
                viewModel.fetchDefaultPaymentBankCard(price).observe(this@PaymentFragment,
                    object : Observer<BankCardModel?> {
                        override fun onChanged(model: BankCardModel?) {
                            requireView().findViewById<FrameLayout>(R.id.loadingLayout)
                                .setGone()
                            // A null result leaves `cardLabel` as "Balance" and `selectedCard`
                            // null.
                            model?.let { cardLabel = bindPayView(it, payView) }
                        }
                    })
            } else {
                requireView().findViewById<FrameLayout>(R.id.loadingLayout)
                    .setGone()
            }

            // The password box comes from whichever layout was inflated; every later password
            // action is skipped if it is absent.
            passwordInput = payView?.findViewById(R.id.passwordEdt)
            payView?.findViewById<AppCompatTextView>(R.id.serviceFeeValue)?.text = serviceFee.orEmpty()
            // The rate title and value are hidden together when `serviceRate` is null or empty,
            // and shown with the rate otherwise.
            payView?.findViewById<AppCompatTextView>(R.id.rateValue).apply {
                if (serviceRate.isNullOrEmpty()) {
                    payView?.findViewById<AppCompatTextView>(R.id.rateTitle)?.setGone()
                    this?.setGone()
                } else {
                    payView?.findViewById<AppCompatTextView>(R.id.rateTitle)?.setVisible()
                    this?.setVisible()
                    this?.text = serviceRate
                }
            }
            // Business 5 hides `group` in the inflated layout.
            if (5 == business) {
                payView?.findViewById<Group>(R.id.group)?.setGone()
            }
            requireView().findViewById<AppCompatTextView>(R.id.setPayPasswordBtn).setThrottledClickListener(500L) {
                PaymentManagerActivity.start(requireContext())
            }
            requireView().findViewById<AppCompatImageView>(R.id.closeBtn)
                .setThrottledClickListener(500L) {
                    passwordInput?.let { pay -> KeyboardUtils.hideSoftInput(pay) }
                    dismiss()
                }
            // On a full password, the keyboard is hidden and the caller gets the password plus the
            // currently bound card. The dialog then dismisses.
            passwordInput?.setOnTextInputCompleteListener(object :
                FillBlankView.OnTextInputCompleteListener {
                override fun onTextInputComplete(password: String) {
                    passwordInput?.let { pay -> KeyboardUtils.hideSoftInput(pay) }
                    completeListener?.invoke(password, selectedCard)
                    dismiss()
                }
            })

            // This overrides the amount set above. Currency 101 uses `setNumberText`, and every
            // other type, including 102 and 103, uses `setNumberTextByReverse`.
            if (currencyType == 101) {
                requireView().findViewById<NumberTextView>(R.id.mPayPriceTv)
                    .setNumberText(unit, price)
            } else {
                requireView().findViewById<NumberTextView>(R.id.mPayPriceTv)
                    .setNumberTextByReverse(
                        unit,
                        price
                    )
            }

            // Currency 101 makes the button open the method picker with the current label and
            // price. A picked card is rebound through `bindPayView`, which replaces `selectedCard`
            // and `cardLabel`. Other currencies get no click handler, a coin icon, and the
            // `approximate` text when present.
            payView?.findViewById<AppCompatTextView>(R.id.balanceEnterBtn)?.let { balanceEnterBtn ->
                if (currencyType == 101) {
                    balanceEnterBtn.setThrottledClickListener(500L) {
                        SelectPaymentMethodFragmentDialog.newInstance(
                            childFragmentManager,
                            cardLabel,
                            price
                        )
                            .setOnCompleteListener { model -> bindPayView(model, payView) }
                    }
                    balanceEnterBtn.setText(R.string.wallet_balance)
                    balanceEnterBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_gold,
                        0,
                        R.drawable.ic_next_gray,
                        0
                    )
                } else {
                    if (!approximate.isNullOrEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvExchange).apply {
                            setVisible()
                            text = approximate
                        }
                    }
                    balanceEnterBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_pay_coin_log,
                        0,
                        0,
                        0
                    )
                    balanceEnterBtn.setText(R.string.name_coin)
                }
            }
        }
    }

    /** Handles clicks, ignoring any that arrive within [interval] ms of the last handled one. */
    private fun View.setThrottledClickListener(interval: Long, action: (View) -> Unit) {
        // `lastClickTime` belongs to this listener instance, so each view throttles independently.
        // With 500 ms, clicks at 1000, 1300 and 1600 ms run, drop (300 < 500) and run. The time is
        // recorded after `action` finishes.
        setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // An interval of zero disables throttling entirely.
                if (interval == 0L) {
                    action(v)
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                action(v)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    /**
     * Drops the caller's lambdas once the view is gone, so the fragment no longer holds them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        completeListener = null
        clickListener = null
    }

    companion object {
        const val INSTANCE = "payment"

        /**
         * Arguments are set before `show`, so `initView` can read them. The returned fragment lets
         * listeners be attached afterwards.
         */
        fun create(payment: Payment, fragmentManager: FragmentManager): PaymentFragment =
            PaymentFragment().apply {
                arguments = bundleOf(INSTANCE to payment)
                show(fragmentManager, "PaymentFragment")
            }
    }
}
