/*
 * Shows a scrollable, paged list of money-history entries, each rendered with a name, a time, an
 * avatar and an amount. onCreate sets up the toolbar, a one-delegate adapter, load-more on scroll
 * and pull-to-refresh, then starts the first fetch. Every fetch goes through requestTransaction,
 * which marks the shared receiveMoneyPagination as loading and observes the view model's result.
 * Each emitted PagingState then replaces the list, appends to it, or shows an empty page.
 * Pull-to-refresh resets that same pagination object before fetching again.
 */
package com.dorvolor.im.mine.receive.index

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.PagingState
import app.ViewIds
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.CellBuilderExt
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setTitleWithSubtitle
import app.ui.ext.setupLoadMore
import app.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.ReceiveMoneyHistoryEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.state.AppStatePageFragment

class ReceiveMoneyHistoryActivity : BaseActivity() {
    private lateinit var adapter: MultiTypeAdapter
    private val viewModelDelegate: Lazy<UserViewModel> = viewModels()
    private val viewModel: UserViewModel
        get() = viewModelDelegate.value
    /**
     * Read once when the activity object is built, then put in front of every amount the holders
     * bind.
     */
    private val currencySymbol = DeviceUtils.getCurrencySymbol()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received_money_history_list_layout)
        val toolbar: MaterialToolbar = findViewById(ViewIds.toolbar)
        toolbar.initToolbar(getString(R.string.stringhistory))
        toolbar.setNavigationOnClickListener { finish() }
        val recyclerView: RecyclerView = findViewById(ViewIds.transactionListView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addLinearItemDecoration()

        val itemLayout = R.layout.item_receive_money_history
        CellBuilderExt()
            .apply {
                attachTo(recyclerView)
                register(object : ItemDelegate<ReceiveMoneyHistoryEntity, DelegateHolder<ReceiveMoneyHistoryEntity>>() {
                    override fun createView(view: View): DelegateHolder<ReceiveMoneyHistoryEntity> =
                        TransactionViewHolder(view)

                    override fun getLayoutId2(): Int = itemLayout

                    // every entry of the list is handled by this delegate
                    override fun getMatcher(): ItemMatcher<ReceiveMoneyHistoryEntity> =
                        object : ItemMatcher<ReceiveMoneyHistoryEntity> {
                            // Always true, so this single delegate renders every item whatever its
                            // position.
                            override fun matches(position: Int, item: ReceiveMoneyHistoryEntity): Boolean = true
                        }

                    // Returns the layout id, the same value getLayoutId2 gives.
                    override fun hashCode(): Int = itemLayout
                })
                adapter = this.build()
            }
        recyclerView.adapter = adapter
        // Uses the same pagination object that the refresh listener resets and requestTransaction
        // flags, and asks for the next page through requestTransaction.
        recyclerView.setupLoadMore(pageHelper = viewModel.receiveMoneyPagination) { requestTransaction() }
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(ViewIds.transactionRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            // Reset runs before the request, so the fetch starts from the reset paging state
            // rather than from the last loaded page.
            viewModel.receiveMoneyPagination.reset()
            requestTransaction()
        }
        // The spinner is turned on by hand for the first load and turned off in the observer of
        // requestTransaction.
        swipeRefreshLayout.isRefreshing = true
        requestTransaction()
    }

    fun requestTransaction() {
        viewModel.receiveMoneyPagination.setLoading(true)
        // The observer is tied to this activity's lifecycle. Its first steps clear the spinner and
        // the loading flag, whatever state arrives.
        viewModel.getReceiveMoneyHistoryList().observe(this) {
            findViewById<SwipeRefreshLayout>(ViewIds.transactionRefreshLayout).isRefreshing = false
            viewModel.receiveMoneyPagination.setLoading(false)
            // A new Pagination is built for each emission only to route the state. onError and
            // onEnd are not set here, so they keep whatever Pagination gives them.
            Pagination<List<ReceiveMoneyHistoryEntity>>()
                .apply {
                    // Shows the empty page inside R.id.container through the fragment manager.
                    onEmpty = {
                        AppStatePageFragment.showEmptyIn(
                            supportFragmentManager,
                            R.id.container
                        )
                    }
                    // Refresh replaces the whole list. LoadMore appends to it.
                    onRefresh = {
                        adapter.submitList(it)
                    }
                    onLoadMore = {
                        adapter.addItems(it)
                    }
                }.apply {
                    // Refresh, LoadMore and Empty carry their own handlers, and Error goes to
                    // onError. Any other state falls to onEnd.
                    when (it) {
                        is PagingState.Refresh -> onRefresh.invoke(it.value)
                        is PagingState.LoadMore -> onLoadMore.invoke(it.value)
                        is PagingState.Empty -> onEmpty.invoke()
                        is PagingState.Error -> onError.invoke()
                        else -> onEnd.invoke()
                    }
                }
        }

    }

    /**
     * Inner, so bind can read the activity's currencySymbol.
     */
    inner class TransactionViewHolder(view: View) : DelegateHolder<ReceiveMoneyHistoryEntity>(view) {

        /**
         * uName and itime are asserted non-null with !!, so a null in either throws while binding.
         */
        override fun bind(transaction: ReceiveMoneyHistoryEntity, position: Int) {
            itemView.findViewById<AppCompatTextView>(ViewIds.transactionTitle).run {
                // itime is treated as seconds and multiplied by 1000 for millis2String. For
                // example, 90 becomes 90000 ms before it is formatted as month-day and time.
                this.setTitleWithSubtitle(
                    transaction.uName!!,
                    TimeUtils.millis2String(transaction.itime!! * 1000, "MM-dd HH:mm:ss")
                )
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.avatarImg)
                .loadDefaultAvatarIfNeed(
                    transaction.uAvatar,
                    transaction.uName
                )
            itemView.findViewById<AppCompatTextView>(ViewIds.transactionAmount).apply {
                // Plain string concatenation: a symbol of "$" and a money of 12.5 show as "$12.5",
                // with no rounding or grouping.
                text = "$currencySymbol${transaction.money}"
            }
            itemView.setOnClickListener { }
        }
    }
}
