/*
 * Shows a centered dialog listing payment methods for an amount and returns the one the user taps.
 * newInstance stores the selected method and the amount as arguments and shows the dialog.
 * onCreate reads them back, defaulting the amount to "0", before initView and onResume run.
 * initView builds the list with one delegate whose row holders receive the selected method. A tap
 * on any row passes that card to the callback set by setOnCompleteListener and dismisses. onResume
 * fetches methods for the amount and submits each emitted list. Adding a card through
 * BankCardsHomeActivity comes back through onActivityResult with request code 20003.
 */
package com.dorvolor.im.mine.pay

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bankcard.adapter.SelectableBankCardHolder
import app.ui.ext.CellBuilderExt
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.vm.BankCardViewModel
import com.dorvolor.im.model.BankCardModel

class SelectPaymentMethodFragmentDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_pay_method_view
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    companion object {
        /**
         * Creates and shows the dialog in one call, so setOnCompleteListener is set on an instance
         * that is already being shown. Null arguments are stored as null strings.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            selectPayment: String?,
            money: String?,
        ): SelectPaymentMethodFragmentDialog {
            return SelectPaymentMethodFragmentDialog().apply {
                arguments = bundleOf("selectPayment" to selectPayment, "money" to money)
            }.also {
                it.show(fragmentManager, "SelectPaymentMethodFragmentDialog")
            }
        }
    }

    /**
     * Read when each row holder is created, so onCreate must set it before the list builds any
     * rows.
     */
    private var paymentMethod: String? = null
    /**
     * The amount passed to fetchPaymentMethod. It stays "0" when the argument is absent.
     */
    private var money: String = "0"

    /**
     * Holds the dialog so each new SelectableBankCardHolder receives its current paymentMethod.
     * Like the matcher below, it accepts every item.
     */
    class PaymentMethodItemDelegate(
        private val layoutId: Int,
        private val dialog: SelectPaymentMethodFragmentDialog,
    ) :
        ItemDelegate<BankCardModel, DelegateHolder<BankCardModel>>() {

        override fun createView(view: View): DelegateHolder<BankCardModel> {
            return SelectableBankCardHolder(view, dialog.paymentMethod)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        /**
         * The hash is the layout id, so delegates with the same layout hash alike.
         */
        override fun hashCode(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<BankCardModel> {
            return object : ItemMatcher<BankCardModel> {
                override fun matches(position: Int, item: BankCardModel): Boolean {
                    return true
                }
            }
        }
    }

    /**
     * Resolved lazily on first use in onResume and scoped to this fragment.
     */
    private val viewModelLazy = viewModels<BankCardViewModel>()

    private val viewModel: BankCardViewModel
        get() = viewModelLazy.value

    /**
     * Stays null until initView runs; onResume's safe call skips submitList until then.
     */
    private var adapter: MultiTypeAdapter? = null

    private var completeCallback: ((BankCardModel) -> Unit)? = null

    fun setOnCompleteListener(complete: (BankCardModel) -> Unit) {
        completeCallback = complete
    }

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.paymentSelectListView)

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        val delegates = CellBuilderExt()
        delegates.attachTo(recyclerView)

        // Every row event is handled the same way regardless of the type flag: the card is
        // reported and the dialog closes.
        delegates.register(
            PaymentMethodItemDelegate(R.layout.dialog_item_select_pay_method_view, this),
            object : ItemEventListener<BankCardModel> {
                override fun onItemEvent(itemView: View, position: Int, item: BankCardModel, type: Boolean) {
                    // The safe call skips this when no listener was set or onDestroyView already
                    // cleared it; dismiss runs either way.
                    completeCallback?.invoke(item)
                    dismiss()
                }
            }
        )

        val multiTypeAdapter = delegates.build()
        recyclerView.adapter = multiTypeAdapter
        multiTypeAdapter.also {
            this.adapter = it
        }

        requireView().findViewById<View>(R.id.addBankBtn).setOnClickListener(AddBankClickListener(500, this))

        requireView().findViewById<View>(R.id.closeBtn).setOnClickListener(CloseClickListener(500, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result with request code 20003 dismisses, even when data is null or has no "model"
        // extra; only a present card reaches the callback.
        if (requestCode == 20003) {
            val model: BankCardModel? = data?.getParcelableExtra("model")
            model?.also {
                completeCallback?.invoke(it)
            }
            dismiss()
        }
    }

    /**
     * Arguments are read here, before the view exists, so the delegate built in initView and the
     * fetch in onResume both see them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        paymentMethod = arguments?.getString("selectPayment")
        // A missing or null money argument gives "0".
        money = arguments?.getString("money") ?: "0"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so that a result or row event arriving after the view is gone calls
        // nothing.
        completeCallback = null
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including after returning from BankCardsHomeActivity; each
        // emitted list replaces the adapter's contents.
        viewModel.fetchPaymentMethod(money)
            .observe(
                this
            ) { data ->
                adapter?.submitList(data)
            }
    }

    // Ignores clicks that come within [delay] ms of the last handled one.
    class AddBankClickListener(
        private val delay: Long,
        private val dialog: SelectPaymentMethodFragmentDialog,
    ) :
        View.OnClickListener {

        /**
         * Starts at 0, so the first tap passes whenever the device uptime exceeds delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A delay of 0 disables throttling, and lastClickTime is then never updated.
            if (delay == 0L) {
                BankCardsHomeActivity.startFromFragment(dialog, 20003, R.id.paymentPasswordVerifyFragment, true)
                return
            }

            val curClickTime = SystemClock.elapsedRealtime()
            val elapsedTime = curClickTime - lastClickTime
            // With delay 500, a tap 300 ms after the last handled one is dropped; one 600 ms after
            // it launches.
            if (elapsedTime < delay) {
                return
            }

            BankCardsHomeActivity.startFromFragment(dialog, 20003, R.id.paymentPasswordVerifyFragment, true)

            // Recorded after the launch call, so the 500 ms window starts from when it returns.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }


    // Ignores clicks that come within [delay] ms of the last handled one.
    class CloseClickListener(
        private val delay: Long,
        private val dialog: SelectPaymentMethodFragmentDialog,
    ) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // With no delay, every tap dismisses at once.
            if (delay == 0L) {
                dialog.dismiss()
                return
            }

            val curClickTime = SystemClock.elapsedRealtime()
            val elapsedTime = curClickTime - lastClickTime
            // Taps closer together than delay are ignored, so a double tap calls dismiss once.
            if (elapsedTime < delay) {
                return
            }

            dialog.dismiss()

            // The timestamp is taken after dismiss, so the window starts from when that call
            // returns.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
