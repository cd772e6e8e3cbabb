/*
 * Shows a month-filtered, paged list of wallet transactions with a monthly income and outcome
 * summary above it. initView builds the toolbar, the list, pull-to-refresh and load-more, and
 * onActivityCreated then binds the date picker and summary and asks for the first page. Every
 * reload goes through loadTransactions, which marks billPagination as loading, observes
 * getUserBillList for the shared `date` field and passes each PagingState to handlerPageResult,
 * which feeds the adapter. Picking a month rewrites `date` and then reloads both the summary and
 * the list. BillViewHolder binds each row, and row clicks reach the registered listener, which
 * opens TransactionDetailActivity with the item id.
 */
package com.dorvolor.im.mine.wallet

import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.DeviceUtils
import app.PagingState
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.popBackStackIfMatch
import app.ui.ext.setTitleWithDescription
import app.ui.ext.setupLoadMore
import app.common.ui.util.MONTH_PATTERN
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.adapter.MultiTypeAdapter.Builder as MultiTypeAdapterBuilder
import app.common.ui.util.formatDate
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.BillingDetailsEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.dialog.DialogBottomSheetDateSelect
import com.dorvolor.im.mine.mine.UserViewModel
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import java.util.Date

class TransactionsBillFragment : BaseFragment() {

    private lateinit var adapter: MultiTypeAdapter
    private val viewModel by viewModels<UserViewModel>()
    /**
     * The symbol goes before the amounts in the summary and after the amount in each row.
     */
    private val currency = DeviceUtils.getTurkeyCurrencySymbol()
    /**
     * Starts as the current month in MONTH_PATTERN and becomes "$year-$month" once a month is
     * picked; it is the filter for both the list request and the stats request.
     */
    private var date = formatDate(Date(), MONTH_PATTERN)

    override fun getLayoutId() = R.layout.fragment_balance_transactions_bill

    override fun initView() {
        val topBar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        topBar.initToolbar(getString(R.string.wallet_transactions), R.menu.menu_tool_bar_more)
        topBar.setOnMenuItemClickListener {
            ToastUtils.showShort(getString(R.string.prompt_stay_tuned))
            true
        }
        //倒退事件
        topBar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.transactionsBillFragment)
        }

        val rvList = requireView().findViewById<RecyclerView>(R.id.transactionListView)
        rvList.layoutManager = LinearLayoutManager(activity)
        rvList.addLinearItemDecoration()
        // One delegate is registered, and its matcher accepts every item, so every row uses the
        // bill layout and BillViewHolder.
        adapter = MultiTypeAdapterBuilder().apply {
            attachRecyclerView(rvList)
            register(BillItemType(R.layout.item_balance_transactions_bill), object : ItemEventListener<BillingDetailsEntity> {
                override fun onItemEvent(view: View, position: Int, item: BillingDetailsEntity, isLongClick: Boolean) {
                    val transaction = item as BillingDetailsEntity
                    // Only the id is handed on, and the detail screen looks the transaction up
                    // from it.
                    TransactionDetailActivity.launch(requireActivity, transaction.id)
                }

            })
        }.build()
        rvList.adapter = adapter

        // The loading view stays up until the first emission observed in loadTransactions hides
        // it.
        showLoading()
        requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout).setOnRefreshListener {
            // The pagination state is reset before reloading; the month picker does the same
            // before its load.
            viewModel.billPagination.reset()
            loadTransactions()
        }
        // The load-more callback reuses loadTransactions, so later pages are fetched for the same
        // `date` as the first.
        rvList.setupLoadMore(pageHelper = viewModel.billPagination) {
            loadTransactions()
        }
    }

    /**
     * In SpanUtils, setFontSize styles the segment appended just before it, so the labels get 12sp
     * and the amounts 14sp, while the spaces keep the default size. Both amounts must be non-null,
     * because `!!` throws on null; an income of "10" shows as the currency symbol followed by 10.
     */
    private fun buildSummary(income: String?, outcome: String?): SpannableStringBuilder {
        val builder = SpanUtils().apply {
            append(getString(R.string.transaction_income))
            setFontSize(12, true)
            append(" ")
            append("${currency}${income!!}")
            setFontSize(14, true)

            append(" ")
            append(getString(R.string.transaction_outcome))
            setFontSize(12, true)
            append(" ")
            append("${currency}${outcome!!}")
            setFontSize(14, true)
        }.create()
        return builder
    }

    /**
     * The date click handler and the summary are bound first, then the first page is requested;
     * the load needs the adapter that initView has already built.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initTransactionDate()
        loadTransactions()
    }

    /**
     * Refresh replaces the adapter's rows, LoadMore appends to them and Empty clears them. Error
     * and every other state call onError and onEnd, which this block does not set.
     */
    private fun handlerPageResult(result: PagingState<List<BillingDetailsEntity>>) {
        val state = Pagination<List<BillingDetailsEntity>>().apply {
            onRefresh = { items -> adapter.submitList(items) }
            onLoadMore = { items -> adapter.addItems(items) }
            // A month without bills clears the previous month's rows.
            onEmpty = { adapter.submitList(emptyList<BillingDetailsEntity>()) }
        }
        when (result) {
            is PagingState.Refresh -> state.onRefresh(result.value)
            is PagingState.LoadMore -> state.onLoadMore(result.value)
            is PagingState.Empty -> state.onEmpty()
            is PagingState.Error -> state.onError()
            else -> state.onEnd()
        }
    }

    private fun initTransactionDate() {
        requireView().findViewById<AppCompatTextView>(R.id.transactionDate).setOnClickListener(object : View.OnClickListener {
            // Starts at 0, so the first click gets through once elapsedRealtime is past the
            // interval.
            private var lastClickTime: Long = 0
            val clickInterval: Long = 500 // 点击间隔时间，单位为毫秒
            override fun onClick(view: View) {
                // With the interval fixed at 500 only the else branch runs; a value of 0 would
                // turn throttling off.
                when (clickInterval) {
                    0L ->
                        showDateSelectionDialog()
                    else ->
                        if (SystemClock.elapsedRealtime() - lastClickTime >= clickInterval) {
                            showDateSelectionDialog()
                            // The time is recorded only when the dialog opens, so ignored clicks
                            // do not extend the window.
                            lastClickTime = SystemClock.elapsedRealtime()
                        }
                }
            }
        })
        // Shows the starting month and loads its summary before any pick is made.
        requireView().findViewById<AppCompatTextView>(R.id.transactionDate).text = date
        bindSummary()
    }

    private fun showDateSelectionDialog() {
        DialogBottomSheetDateSelect
            .showDialog(childFragmentManager)
            .setOnComplete {
                year, month, _ ->
                date = "$year-$month"
                requireView().findViewById<AppCompatTextView>(R.id.transactionDate).text = date
                // The refresh spinner is turned on by hand because this is not a swipe; the
                // observer in loadTransactions turns it off.
                requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout).isRefreshing = true
                bindSummary()
                // The reset has to come before the load so the new month starts from its first
                // page.
                viewModel.billPagination.reset()
                loadTransactions()
            }
    }

    private fun loadTransactions() {
        // The flag stays true until the observer runs, and every emission clears it again.
        viewModel.billPagination.isLoading = true
        // Each call adds an observer tied to viewLifecycleOwner to the LiveData that
        // getUserBillList returns.
        viewModel.getUserBillList(date).observe(viewLifecycleOwner) {
            this@TransactionsBillFragment.hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout).isRefreshing = false
            viewModel.billPagination.isLoading = false
            handlerPageResult(it)
        }
    }

    private fun bindSummary() {
        viewModel.getUserBillStatInfo(date).observe(viewLifecycleOwner) { walletStatisticalEntity ->
            walletStatisticalEntity?.let {
                requireView().findViewById<AppCompatTextView>(R.id.transactionInfo).text =
                    buildSummary(it.inComing, it.out)
                requireView().findViewById<AppCompatTextView>(R.id.transactionDateUnit).text = "Monthly"
            }
        }
    }

    /**
     * This is an inner class so it can read the fragment's `currency`.
     */
    inner class BillViewHolder(view: View) : DelegateHolder<BillingDetailsEntity>(view) {

        /**
         * Both colours are resolved once per holder, not on every bind.
         */
        private val incomeColor = ContextCompat.getColor(itemView.context, R.color.theme_color_green)
        private val outgoingColor = ContextCompat.getColor(itemView.context, R.color.text_name)

        override fun bind(transaction: BillingDetailsEntity, position: Int) {
            // The type checks run in order, so if more than one is true the last icon set wins; if
            // none is true the icon is left as it was.
            if (transaction.isRedPacket()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_kese_red_packet)
            }
            if (transaction.isGroupReceipt()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_wallet_rec_money)
            }
            if (transaction.isTopUp()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_wallet_topup)
            }
            if (transaction.isTransferAccounts()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_wallet_transfer)
            }
            if (transaction.isTransferAccountsByQrCode()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_wallet_transfer)
            }
            if (transaction.isWithDraw()) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_wallet_withdraw)
            }
            // itime is multiplied by 1000 to give the milliseconds that millis2String expects;
            // title must be non-null, because `!!` throws on null.
            itemView.findViewById<AppCompatTextView>(R.id.transactionTitle).setTitleWithDescription(
                transaction.title!!,
                TimeUtils.millis2String(transaction.itime * 1000)
            )

            itemView.findViewById<AppCompatTextView>(R.id.transactionAmount).setTextColor(
                if (transaction.isOut()) outgoingColor
                else incomeColor
            )
            // Example: an outgoing item with money "25" shows "- 25" followed by the currency
            // symbol in the outgoing colour; an incoming one gets "+" and green.
            val cost = if (transaction.isOut()) "-"
            else "+"
            itemView.findViewById<AppCompatTextView>(R.id.transactionAmount).text = "${cost} ${transaction.money}$currency"
            // The click sends the holder's current layoutPosition and the item at that position to
            // the listener registered in initView.
            itemView.setOnClickListener {
                dispatchEvent(it, layoutPosition, getItem(layoutPosition), false)
            }
            itemView.setOnClickListener {
                dispatchEvent(it, layoutPosition, getItem(layoutPosition), false)
            }
        }
    }

    inner class BillItemType(private val layoutRes: Int) :
        ItemDelegate<BillingDetailsEntity, DelegateHolder<BillingDetailsEntity>>() {
        override fun createView(view: View): DelegateHolder<BillingDetailsEntity> = BillViewHolder(view)

        override fun getLayoutId2() = layoutRes

        override fun getMatcher() = object : ItemMatcher<BillingDetailsEntity> {
            // Accepts every position and item, because this list holds a single row type.
            override fun matches(position: Int, item: BillingDetailsEntity) = true
        }

        /**
         * The hash code is the layout resource id, so delegates with the same layout hash alike.
         */
        override fun hashCode(): Int = layoutRes
    }
}
