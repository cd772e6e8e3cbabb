/*
 * Lists the user's bank cards plus an add-card cell in a RecyclerView and routes taps on them. The
 * activity's "type" extra picks the mode: with -1 or no extra, a card tap opens the details
 * screen. Any other value returns the tapped card to the caller as the "model" result and
 * finishes. Adding a card, from the toolbar menu or the add cell, first navigates to
 * payment-password verification. The list is refetched on every onResume, and when the view is
 * destroyed the adapter's item count sets the stored bound-card flag.
 */
package com.dorvolor.im.mine.bank

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.me.bankcard.BankCardViewHolder
import app.me.bankcard.DataViewHolder
import app.ui.ext.CellBuilderExt
import app.ui.ext.initToolbar
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.vm.BankCardViewModel
import com.dorvolor.im.model.BankCardModel

class BankCardListFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.common_recylerview_layout

    /**
     * Fragment-scoped, so this instance is separate from the activity-scoped one the details
     * screen obtains.
     */
    private val viewModel: BankCardViewModel by viewModels()

    /**
     * Null until initView builds it, so onResume and onDestroyView reach it only through null
     * checks.
     */
    private var adapter: MultiTypeAdapter? = null

    override fun initView() {
        // A missing activity, intent or extra each falls back to -1, which is browse mode.
        val type = activity?.intent?.getIntExtra("type",-1)?:-1
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.wallet_cards), R.menu.menu_tool_bar_add_string)
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
        toolbar.setOnMenuItemClickListener {
            findNavController().navigate(R.id.action_bankCardListFragment_to_paymentPasswordVerifyFragment)
            // After navigating, returning false reports the menu click as not consumed.
            false
        }

        val commonListView = requireView().findViewById<RecyclerView>(R.id.commonListView)
        commonListView.layoutManager = LinearLayoutManager(context)

        // Both cell kinds are registered on this builder, and build() then yields the adapter
        // attached to the list.
        val cellBuilder = CellBuilderExt().also { it.attachTo(commonListView) }
        val bankCardCellItem =
            BankCardCellItem(R.layout.item_bank_card_cell_view)
        cellBuilder.register(bankCardCellItem) { view, position, item, fromEvent ->
            if (type==-1){
                // The card id is passed as the "id" argument that the details fragment reads in
                // onCreate.
                Navigation.findNavController(view).navigate(R.id.action_bankCardListFragment_to_bankCardDetailsFragment, bundleOf("id" to item.id))
            }else{
                val intent = Intent()
                intent.putExtra("model", item)
                // RESULT_OK with the tapped card under "model" goes back to whichever activity
                // started this one for a result.
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }

        val addCardCellItem = AddCardCellItem(R.layout.item_bank_card_add_cell_view)
        cellBuilder.register(addCardCellItem, AddCellClickListener())
        adapter = cellBuilder.build().apply {
            commonListView.adapter = this
        }
    }

    /**
     * Binds BankCardModel rows through BankCardViewHolder with the given layout, and its matcher
     * accepts every item.
     */
    class BankCardCellItem(private val layoutId: Int) :
        ItemDelegate<BankCardModel, DelegateHolder<BankCardModel>>() {

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<BankCardModel> {
            return BankCardViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<BankCardModel> = ItemMatcher { _, _ -> true }

        /**
         * The hash is just the layout id, so two delegates built with the same layout hash alike.
         */
        override fun hashCode(): Int {
            return layoutId
        }

    }

    /**
     * Same pattern for String items, bound through DataViewHolder with the given layout.
     */
    class AddCardCellItem(private val layoutId: Int) : ItemDelegate<String, DelegateHolder<String>>() {

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<String> {
            return DataViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<String> = ItemMatcher { _, _ -> true }

        override fun hashCode(): Int {
            return layoutId
        }

    }

    class AddCellClickListener<T> : ItemEventListener<T> {
        override fun onItemEvent(view: View, position: Int, item: T, fromEvent: Boolean) {
            item as String
            // Any tap on the add cell goes to payment-password verification with no arguments.
            Navigation.findNavController(view).navigate(R.id.action_bankCardListFragment_to_paymentPasswordVerifyFragment)
        }

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the list also refreshes after coming back from the details
        // or add flow.
        viewModel.fetchBankCardList().observe(this){
            adapter?.submitList(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (adapter!=null){
            // The flag is true when the adapter holds two or more items and false with one or
            // none.
            UserDataManager.getInstance().isBindBankCard = adapter!!.itemCount>=2
        }
    }
}
