/*
 * Shows the user's billing transactions as a paged list, with pull-to-refresh, load-more and an
 * empty state. initView sets up the toolbar, the RecyclerView with one row delegate, and the
 * refresh and load-more hooks. requestTransaction fetches a page through the view model and its
 * shared billPagination, then turns the resulting PagingState into replacing the rows, appending
 * rows or showing the empty view. The observer uses the lateinit adapter, so initView must run
 * before any request. Tapping a row opens TransactionDetailActivity for that bill's id.
 */
package com.dorvolor.im.mine.wallet

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.BillingDetailsEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.widget.MultiStatusLayout
import app.PagingState
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.CellBuilderExt
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.popBackStackIfMatch
import app.ui.ext.setTitleWithDescription
import app.ui.ext.setupLoadMore
import app.util.DeviceUtils

class TransactionsFragment: BaseFragment() {
    /**
     * viewModels() ties the UserViewModel, and with it the billPagination paging position, to this
     * fragment.
     */
    private val viewModel: UserViewModel by viewModels()
    private val currencyUnit = DeviceUtils.getTurkeyCurrencySymbol()
    /**
     * Assigned in initView; the paging callbacks read it, so using them before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MultiTypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_balance_transactions
    }

    override fun initView() {
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.wallet_transactions))
        toolbar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.transactionsFragment)
        }

        val transactionList = requireView().findViewById<RecyclerView>(R.id.transactionListView)
        transactionList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        transactionList.addLinearItemDecoration()
        val builder = CellBuilderExt()
        builder.attachTo(transactionList)
        // Clicks reach this listener through dispatchEvent in TransactionViewHolder, which passes
        // the bound BillingDetailsEntity, so the cast matches what the delegate binds.
        builder.register(TransactionItemDelegate(R.layout.item_balance_transactions), ItemEventListener { v, pos, item, flag ->
            val bill = item as BillingDetailsEntity
            TransactionDetailActivity.launch(requireActivity, bill.id)
        } )
        val adapterBuilder = builder.build()
        transactionList.adapter = adapterBuilder
        adapter = adapterBuilder
        // Load-more is hooked both here on the adapter and below through setupLoadMore with
        // billPagination; both call requestTransaction.
        adapterBuilder.setLoadMoreListener {
            requestTransaction()
        }

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout)
        transactionList.setupLoadMore(pageHelper = viewModel.billPagination) {
            requestTransaction()
        }

        refreshLayout.setOnRefreshListener {
            // Resetting before the request makes the fetch start over from the beginning instead
            // of continuing from the current page.
            viewModel.billPagination.reset()
            requestTransaction()
        }
        // Shows the spinner for the first load; the observer in requestTransaction turns it off.
        refreshLayout.isRefreshing = true

        view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {
            override fun onOperate(operation: Int) {
                when (operation) {
                    // Only operation code 2 starts a new request; any other code is ignored.
                    2 -> requestTransaction()
                }
            }
        })
    }

    private fun requestTransaction() {
        // This setLoading(true) and the setLoading(false) in the observer mark the fetch as in
        // progress on billPagination.
        viewModel.billPagination.setLoading(true)
        viewModel.getUserBalanceList().observe(viewLifecycleOwner, Observer {
            // Every emission stops the refresh spinner, whatever state it carries.
            view?.findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout)?.setRefreshing(false)
            viewModel.billPagination.setLoading(false)
            Pagination<List<BillingDetailsEntity>>().apply {
                onEmpty = {
                    if (adapter.itemCount == 0) {
                        view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.setCurrentView(2)
                    }
                }
                // Refresh replaces all rows and LoadMore appends them; both switch the status
                // layout to view 0.
                onRefresh = { list ->
                    adapter.submitList(list)
                    view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.setCurrentView(0)
                }
                onLoadMore = { list ->
                    adapter.addItems(list)
                    view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.setCurrentView(0)
                }
            }.run {
                when (it) {
                    is PagingState.Refresh -> {
                        onRefresh(it.value)
                    }
                    is PagingState.LoadMore -> {
                        onLoadMore(it.value)
                    }
                    is PagingState.Empty -> {
                        onEmpty()
                    }
                    is PagingState.Error -> {
                        onError()
                    }
                    else -> {
                        onEnd()
                    }
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requestTransaction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TransactionItemDelegate(val layoutId: Int): ItemDelegate<BillingDetailsEntity, DelegateHolder<BillingDetailsEntity>>() {
        override fun createView(itemView: View): DelegateHolder<BillingDetailsEntity> {
            return TransactionViewHolder(itemView)
        }

        override fun getLayoutId2(): Int = layoutId

        override fun getMatcher(): ItemMatcher<BillingDetailsEntity> {
            return object : ItemMatcher<BillingDetailsEntity> {
                /**
                 * Accepts every item, so this delegate binds every row in the list.
                 */
                override fun matches(index: Int, item: BillingDetailsEntity?): Boolean {
                    return true
                }
            }
        }

        // Delegates are keyed by their layout id
        override fun hashCode(): Int = layoutId

    }

    inner class TransactionViewHolder(
        itemView: View
    ) : DelegateHolder<BillingDetailsEntity>(itemView) {
        /**
         * Both colours are resolved once per holder, not on every bind.
         */
        private val textColor = ContextCompat.getColor(context2, R.color.text_name)
        private val greenColor = ContextCompat.getColor(context2, R.color.theme_color_green)

        override fun bind(transaction: BillingDetailsEntity, position: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.transactionTitle).run {
                // itime is multiplied by 1000 because millis2String takes milliseconds, so an
                // itime of 1000 becomes 1,000,000 ms.
                val desc = TimeUtils.millis2String(transaction.itime * 1000)
                setTitleWithDescription(transaction.title ?: "", desc)
            }
            itemView.findViewById<AppCompatTextView>(R.id.transactionAmount).run {
                // Outgoing entries use the text colour and a "-" sign, incoming ones green and
                // "+"; an outgoing money of 25 reads "- 25" followed by the currency symbol.
                setTextColor(if (transaction.isOut()) textColor else greenColor)
                text = "${if (transaction.isOut()) "-" else "+"} ${transaction.money.toString()}${currencyUnit}"
            }

            itemView.setOnClickListener {
                // The position is read when the click happens, not when the row is bound, so the
                // event refers to the item at that position at click time.
                val pos = layoutPosition
                dispatchEvent(it, pos, getItem2(pos), false)
            }
        }
    }
}
