/*
 * Shows a centered dialog listing the user's bank cards, with an optional recipient title, an
 * add-card button and a close button. The companion newInstance stores the recipient name as an
 * argument and shows the dialog at once. initView reads the name back, builds a MultiTypeAdapter
 * through CellBuilderExt with one delegate, and keeps that adapter so onResume can submit each
 * list emitted by fetchBankCardListAndBalance. The add button opens BankCardsHomeActivity with
 * request code 20003. onActivityResult passes any BankCardModel returned in the "model" extra to
 * the callback set by setOnCompleteListener, then dismisses. onDestroyView clears that callback.
 */
package com.dorvolor.im.mine.pay

import android.content.Intent
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bankcard.adapter.BankCardHolder
import app.ui.ext.CellBuilderExt
import app.ui.ext.setGone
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

class SelectPaymentFragmentDialog : BaseDialogFragment() {

    companion object {

        /**
         * Creates and shows the dialog in one call under the tag "SelectPaymentFragmentDialog".
         * setOnCompleteListener can still be called on the returned instance. A null recipientName
         * is stored as a null string argument, which initView treats like an empty one.
         */
        fun newInstance(fragmentManager: FragmentManager, recipientName: String? = null): SelectPaymentFragmentDialog {
            return SelectPaymentFragmentDialog().apply {
                arguments = bundleOf("recipientName" to recipientName)
            }.also {
                it.show(fragmentManager, "SelectPaymentFragmentDialog")
            }
        }
    }

    /**
     * Renders each BankCardModel with BankCardHolder in the given layout. The matcher accepts any
     * position and item, so this one delegate serves the whole list.
     */
    class PaymentItemDelegate(private val layoutId: Int) :
        ItemDelegate<BankCardModel, DelegateHolder<BankCardModel>>() {

        override fun createView(view: View): DelegateHolder<BankCardModel> {
            return BankCardHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        /**
         * The hash is the layout id, so two delegates built with the same layout hash alike.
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

    class ItemClickListener<T> : ItemEventListener<T> {
        override fun onItemEvent(itemView: View, position: Int, item: T, type: Boolean) {
            val model = item as BankCardModel

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_select_pay_view
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * viewModels() scopes the BankCardViewModel to this fragment. The getter below resolves it
     * lazily on first use, which happens in onResume.
     */
    private val viewModelLazy = viewModels<BankCardViewModel>()

    private val viewModel: BankCardViewModel
        get() = viewModelLazy.value

    /**
     * Set in initView and read in onResume; until it is set, the safe call there skips submitList.
     */
    private var adapter: MultiTypeAdapter? = null

    /**
     * Invoked only from onActivityResult and cleared in onDestroyView.
     */
    private var completeCallback: ((BankCardModel) -> Unit)? = null

    fun setOnCompleteListener(complete: (BankCardModel) -> Unit) {
        completeCallback = complete
    }

    override fun initView() {
        // The title is hidden when no name was given. Otherwise, for a recipient "Shop", the title
        // becomes the pay-to string followed by " (Shop)".
        val recipientName = arguments?.getString("recipientName")
        if (recipientName.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.titleTv).setGone()
        }
        requireView().findViewById<AppCompatTextView>(R.id.titleTv).text =
            getString(R.string.string_pay_to_name) + " (" + recipientName + ")"

        val switchBalance =
            requireView().findViewById<RecyclerView>(R.id.paymentSelectListView)

        val layoutManager = LinearLayoutManager(context)
        switchBalance.layoutManager = layoutManager

        // The builder is attached to the RecyclerView before the delegate is registered and the
        // adapter built. The built adapter is both set on the list and kept in adapter.
        val delegates = CellBuilderExt()
        delegates.attachTo(switchBalance)
        delegates.register(PaymentItemDelegate(R.layout.dialog_item_select_pay_view), ItemClickListener())
        val multiTypeAdapter = delegates.build()
        switchBalance.adapter = multiTypeAdapter
        multiTypeAdapter.also {
            this.adapter = it
        }


        // Both buttons drop a tap that comes within 500 ms of the last handled one.
        requireView().findViewById<View>(R.id.addBankBtn).setOnClickListener(AddBankClickListener(500, this))

        requireView().findViewById<View>(R.id.closeBtn).setOnClickListener(CloseClickListener(500, this))
    }

    /**
     * Only request code 20003 with non-null data is handled here. In that case the dialog is
     * dismissed whether or not a card was in the "model" extra; any other result leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 20003 && data != null) {
            val model: BankCardModel? = data.getParcelableExtra("model")
            model?.also {
                completeCallback?.invoke(it)
            }
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        completeCallback = null
    }

    /**
     * fetchBankCardListAndBalance is called and observed again on every resume, and each emitted
     * list replaces the adapter's contents.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetchBankCardListAndBalance().observe(
            this,
            Observer { data ->
                adapter?.submitList(data)
            })
    }

    // Ignores clicks that come within [delay] ms of the last handled one.
    class AddBankClickListener(private val delay: Long, private val dialog: SelectPaymentFragmentDialog) :
        View.OnClickListener {

        /**
         * Starts at 0, so the first tap passes the check below whenever the device uptime exceeds
         * delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A delay of 0 turns the throttle off: every tap launches the activity, and
            // lastClickTime is never updated.
            if (delay == 0L) {
                BankCardsHomeActivity.startFromFragment(dialog, 20003, R.id.paymentPasswordVerifyFragment, true)
                return
            }

            // With delay 500, a tap at 10 000 ms after one handled at 9 700 ms gives an elapsed
            // time of 300, so it is dropped; a tap at 10 300 ms passes.
            val curClickTime = SystemClock.elapsedRealtime();
            val elapsedTime = curClickTime - lastClickTime
            if (elapsedTime < delay) {
                return
            }

            BankCardsHomeActivity.startFromFragment(dialog, 20003, R.id.paymentPasswordVerifyFragment, true)

            // The time is taken after the launch call returns, so the window starts from then.
            lastClickTime = SystemClock.elapsedRealtime();
        }
    }


    // Ignores clicks that come within [delay] ms of the last handled one.
    class CloseClickListener(private val delay: Long, private val dialog: SelectPaymentFragmentDialog) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // With no delay, every tap dismisses at once.
            if (delay == 0L) {
                dialog.dismiss()
                return
            }

            val curClickTime = SystemClock.elapsedRealtime();
            val elapsedTime = curClickTime - lastClickTime
            // Example: with delay 500, taps 200 ms apart reach dismiss only once.
            if (elapsedTime < delay) {
                return
            }

            dialog.dismiss()

            lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
