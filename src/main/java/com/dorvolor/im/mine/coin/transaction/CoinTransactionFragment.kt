/*
 * Pages the user's coin transactions from CoinViewModel. load(null) fetches the first page at
 * start and after each filter choice. Reaching the bottom calls loadMore, which passes the last
 * transaction so the next page starts from its time. act, loading and hasMore are the state these
 * calls share, and buildTransactionItems turns each page into month headers, transactions or the
 * empty row the three cells draw.
 */
package com.dorvolor.im.mine.coin.transaction

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ApiResult
import app.ViewIds
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.initToolbar
import app.utils.ToastHelper
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.coin.CoinViewModel
import com.google.android.material.appbar.MaterialToolbar
import wallet.transaction.ui.DateViewHolder
import wallet.transaction.ui.EmptyItem
import wallet.transaction.ui.EmptyViewHolder
import wallet.transaction.ui.FilterCallback
import wallet.transaction.ui.TransactionItem
import wallet.transaction.ui.TransactionViewHolder
import wallet.transaction.ui.YearMonth

/**
 * The coin transactions of the user, newest first, grouped by month; the filter picks one kind
 * (act), and scrolling to the end asks for the ones older than the last shown.
 */
class CoinTransactionFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the view model outlives this fragment's view.
     */
    private val coinViewModel: CoinViewModel by activityViewModels()

    private lateinit var adapter: MultiTypeAdapter

    /**
     * The chosen filter's value, 0 for all; it is sent as the kind with every request.
     */
    private var act = 0

    /**
     * True while a request is out; loadMore checks it so the bottom of the list sends one request
     * at a time.
     */
    private var loading = false

    /**
     * Turns false once a page comes back empty and is set again by the next first-page load.
     */
    private var hasMore = true

    override fun getLayoutId() = R.layout.fragment_coin_transaction

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            initToolbar(getString(R.string.wallet_transactions))
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        val filters = listOf(
            FilterEntity("0", getString(R.string.people_filter_all), true, 0),
            FilterEntity("1", getString(R.string.coin_deposit), false, 1),
            FilterEntity("2", getString(R.string.coin_transaction_withdraw), false, 2),
            FilterEntity("3", getString(R.string.string_coin_transfer), false, 3)
        )
        val filterView = requireView().findViewById<AppCompatTextView>(R.id.coinTransactionFilter)
        filterView.text = filters[0].name
        val popup = CoinTransactionFilterPopupWindow(requireContext()).apply {
            submitFilters(filters)
            // A choice relabels the view, stores its value as act and reloads from the first page,
            // which replaces the whole list.
            setFilterListener(FilterCallback { filter ->
                filterView.text = filter.name
                act = filter.value
                load(null)
            })
        }
        filterView.setOnClickListener { popup.showPopupWindow(it) }

        adapter = MultiTypeAdapter.Builder()
            .register(DateCell())
            .register(TransactionCell())
            .register(EmptyCell())
            .build()
        requireView().findViewById<RecyclerView>(ViewIds.transactionListView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = this@CoinTransactionFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false at the bottom. RecyclerView also calls
                    // onScrolled with 0, 0 after a layout change, so a first page too short to
                    // fill the screen asks for the next one at once.
                    if (!recyclerView.canScrollVertically(1)) loadMore()
                }
            })
        }
        load(null)
    }

    private fun loadMore() {
        // A transaction is needed as the anchor; when the last row is a month header or the empty
        // row, nothing is requested.
        if (loading || !hasMore) return
        (adapter.items.lastOrNull() as? TransactionItem)?.let { load(it) }
    }

    /** Loads the first page (last == null) or the page older than [last]. */
    private fun load(last: TransactionItem?) {
        loading = true
        // 0 asks for the first page and 1 for a later one. With the last shown item at time T the
        // request carries 1 and T; a first page sends 0 and 0.
        val isRefresh = if (last == null) 0 else 1
        coinViewModel.coinTransactionList(isRefresh, act, 0, "", "", "", last?.time ?: 0L).observe(viewLifecycleOwner) {
            // Cleared on every outcome, so after a failure a new scroll to the bottom tries the
            // same page again.
            loading = false
            when (it) {
                is ApiResult.Success -> {
                    // An empty page ends paging. A first page replaces the list; a later one is
                    // appended after the rows already shown.
                    hasMore = it.value.isNotEmpty()
                    val items = coinViewModel.buildTransactionItems(isRefresh, "", "", it.value, last)
                    if (last == null) adapter.submitList(items) else adapter.addItems(items)
                }
                is ApiResult.Failure -> ToastHelper.instance.showToastText(it.msg)
                is ApiResult.End -> ToastHelper.instance.showToastText(it.msg)
            }
        }
    }

    private class DateCell : ItemDelegate<YearMonth, DateViewHolder>() {
        override fun getLayoutId2() = R.layout.item_coin_transaction_date
        override fun createView(view: View) = DateViewHolder(view)
        /**
         * The matcher accepts every item, so the item's class alone picks this cell.
         */
        override fun getMatcher() = ItemMatcher<YearMonth> { _, _ -> true }
    }

    private class TransactionCell : ItemDelegate<TransactionItem, TransactionViewHolder>() {
        override fun getLayoutId2() = R.layout.item_coin_transaction
        override fun createView(view: View) = TransactionViewHolder(view)
        override fun getMatcher() = ItemMatcher<TransactionItem> { _, _ -> true }
    }

    private class EmptyCell : ItemDelegate<EmptyItem, EmptyViewHolder>() {
        override fun getLayoutId2() = R.layout.item_coin_transaction_empty
        override fun createView(view: View) = EmptyViewHolder(view)
        override fun getMatcher() = ItemMatcher<EmptyItem> { _, _ -> true }
    }
}
