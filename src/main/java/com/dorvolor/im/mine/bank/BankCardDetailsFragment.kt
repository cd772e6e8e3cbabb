/*
 * Shows one bank card's details and runs its unbinding. The card id comes from the "id" argument
 * in onCreate, and initView loads the card through the activity-scoped BankCardViewModel to fill
 * the logo, background, number and expiry views. The more button opens an unbind bottom sheet, and
 * completing it navigates to payment-password verification with type "unbind". A non-empty value
 * in the shared viewModel.message then sends the unbind request, and a successful result pops
 * back. onDestroyView resets message to "", so a stale value does not resend the request when the
 * view is recreated.
 */
package com.dorvolor.im.mine.bank

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import app.utils.ToastHelper
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.dialog.DialogBottomSheetCardUnbind
import com.dorvolor.im.mine.vm.BankCardViewModel

class BankCardDetailsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_bank_card_details_layout

    /**
     * Scoped to the activity, so every fragment of that activity that uses activityViewModels gets
     * this same instance and its message value.
     */
    private val viewModel: BankCardViewModel by activityViewModels()

    /**
     * Set in onCreate before the view exists. initView dereferences it with !!, so the fragment
     * must be opened with an "id" string argument.
     */
    private var cardId: String? = null

    override fun initView() {
        // The loading view stays up until the first emission of the card query, whether or not
        // that emission holds a card.
        showLoadingView()
        viewModel.fetchBankCardInfo(cardId!!).observe(this) {
            hiddenLoadingView()
            if (it != null) {
                // cardLogo and cardBackgroundColor are forced non-null, so a loaded card missing
                // either one throws here.
                requireView().findViewById<AppCompatImageView>(R.id.cc_logo).setImageResource(it.cardLogo!!)
                requireView().findViewById<ConstraintLayout>(R.id.cardContainer).setBackgroundColor(it.cardBackgroundColor!!)
                requireView().findViewById<AppCompatTextView>(R.id.cardNumberTv).apply {
                    text = it.number
                }
                requireView().findViewById<AppCompatTextView>(R.id.expirationDateTv).apply {
                    // The expiry joins month and year with a slash, e.g. expireMonth 7 and
                    // expireYear 28 give "7/28".
                    text = "${it.expireMonth}/${it.expireYear}"
                }
            }
        }
        // Back clicks within 500 ms of the last handled one are dropped, so a double tap pops only
        // once.
        requireView().findViewById<AppCompatTextView>(R.id.closeBtn).setOnClickListener(DebouncedClickListener(500, this))
        requireView().findViewById<AppCompatImageView>(R.id.moreBtn).setOnClickListener(object : View.OnClickListener {

            // Holds the elapsedRealtime of the last click that opened the sheet; the starting
            // value of 0 lets the first click through.
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (500L == 0L) {
                    DialogBottomSheetCardUnbind.show(childFragmentManager).setOnCompleteListener {
                        Navigation.findNavController(v).navigate(
                            R.id.action_bankCardDetailsFragment_to_paymentPasswordVerifyFragment,
                            bundleOf("type" to "unbind")
                        )
                    }
                } else {
                    // A click less than 500 ms after the last opening is ignored, so a quick
                    // double tap opens only one bottom sheet.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return
                    }
                    DialogBottomSheetCardUnbind.show(childFragmentManager).setOnCompleteListener {
                        Navigation.findNavController(v).navigate(
                            R.id.action_bankCardDetailsFragment_to_paymentPasswordVerifyFragment,
                            bundleOf("type" to "unbind")
                        )
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        })
        viewModel.message.observe(viewLifecycleOwner) {
            // An empty value means no unbind is pending, and onDestroyView writes "" so a
            // re-observed value does not resend the request.
            if (it.isNotEmpty()) {
                // The message value goes along with the card id as the second argument of the
                // unbind request.
                viewModel.unBindBankCard(cardId!!, it).observe(this) {
                    it.msg?.let {
                        ToastHelper.showToastText(it)
                    }
                    // On failure the screen stays, showing only the toast when msg is present.
                    if (it.isSuccessful) {
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    // Pops the back stack, ignoring clicks that come within [delay] ms of the last handled one.
    class DebouncedClickListener(private val delay: Long, val fragment: BankCardDetailsFragment) : View.OnClickListener {

        private var lastClickTime = 0L

        override fun onClick(v: View) {
            // A delay of 0 turns the debounce off, so every click pops.
            if (delay == 0L) {
                fragment.findNavController().popBackStack()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                fragment.findNavController().popBackStack()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when there are no arguments or no "id" key, and initView then fails at
        // cardId!!.
        cardId = arguments?.getString("id")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.message.value = ""
    }
}
