/*
 * Shows a paged list of split-bill receipts, loaded through an activity-scoped SplitViewModel, and
 * lets the toolbar menu switch between two kinds of receipt query. request() passes the shared
 * pageRequest counter to the view model, and requestHistory() handles each result. Whether the
 * pull-to-refresh indicator is showing decides whether a result replaces the list or is appended
 * to it, so every path sets that flag before it requests. The first request is sent in onCreate,
 * and its result is handled by the observer that is registered later in onActivityCreated.
 */
package com.dorvolor.im.mine.receive

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import list.loadmore.LoadMoreDelegate
import i.t.d.l.e.adapter.ReceiptAdapter
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.observeWithOwner
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.dialog.DialogBottomSheetReceiptMenus
import com.dorvolor.im.mine.vm.SplitViewModel
import app.crypto.CounterState

class SplitBillHistoryFragment : BaseFragment() {

    private val viewModel: SplitViewModel by activityViewModels()

    private lateinit var adapter: MultiTypeAdapter
    /**
     * Paging state handed to every view model request, and reset before any request that should
     * start the list over.
     */
    private val pageRequest = CounterState()

    /**
     * 1 selects the groups-of-receipts query and 2 the by-my-paid query. Any other value makes
     * request() do nothing.
     */
    private var requestType = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_split_bill_history
    }

    override fun initView() {
       // The item delegate's role is kept equal to requestType, so rows are bound for the query
       // currently shown.
       val adapterReceipt =  ReceiptAdapter(requestType)

        activity?.apply {
            findViewById<MaterialToolbar>(R.id.toolbar)
                .inflateMenu(R.menu.menu_tool_bar_more)
            findViewById<MaterialToolbar>(R.id.toolbar)
                .setOnMenuItemClickListener {
                    DialogBottomSheetReceiptMenus.showDialog(childFragmentManager)
                        .setOnComplete() { menuName, type ->
                            this.findViewById<AppCompatTextView>(R.id.titleView).text = menuName
                            // Turning refreshing on before the request makes the incoming result
                            // replace the old list rather than be appended to it.
                            this.findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).isRefreshing = true
                            pageRequest.reset()
                            requestType = type
                            adapterReceipt.setRole(requestType)
                            request()
                        }
                    true
                }
        }

        adapter = MultiTypeAdapter.Builder()
            .attachRecyclerView(requireView().findViewById(R.id.billListView))
            .setLoadMoreView(LoadMoreDelegate())
            .register(adapterReceipt, object : ItemEventListener<ReceiptEntity> {
                override fun onItemEvent(
                    view: View,
                    adapterPosition: Int,
                    data: ReceiptEntity,
                    isLongClick: Boolean
                ) {
                    SplitBillDetailsActivity.start(requireActivity(), data.id)
                }
            }).build().apply {
                setLoadMoreListener(object : MultiTypeAdapter.LoadMoreListener {
                    override fun onLoadMore() {
                        // Clearing the refresh flag makes the next result be appended, so a
                        // load-more adds a page below the existing items.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).isRefreshing =
                            false
                        request()
                    }
                })
            }

        requireView().findViewById<RecyclerView>(R.id.billListView).apply {
            layoutManager = LinearLayoutManager(this@SplitBillHistoryFragment.context)
            adapter = this@SplitBillHistoryFragment.adapter
            setHasFixedSize(true)
            addLinearItemDecoration()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).setOnRefreshListener {
            pageRequest.reset()
            request()
        }
    }

    fun requestHistory() {
        // Bound to the view lifecycle, so results arriving after the view is destroyed do not
        // reach the findViewById calls.
        viewModel.receiptList.observeWithOwner(viewLifecycleOwner) {
            setOnSucceed {
                requireView().findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).run {
                    // For example, after a pull-to-refresh the list is replaced, while after a
                    // load-more the page is added to the end.
                    if (isRefreshing) {
                        adapter.submitList(it)
                    } else {
                        adapter.addItems(it)
                    }

                    // Once the counter reports it is past its limit, the load-more footer is
                    // marked failed.
                    if (!pageRequest.isWithinLimit()) {
                        adapter.setLoadFailed(true)
                    }
                    isRefreshing = false
                }
            }
            setOnError {
                adapter.setLoadFailed(true)
                requireView().findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).isRefreshing = false
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Showing the indicator first makes the result of the onCreate request replace the empty
        // list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.billRefreshLayout).isRefreshing = true
        requestHistory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request()
    }

    override fun onDestroyView() {
        // The toolbar belongs to the activity, and its listener captures this fragment, so the
        // listener is detached along with the view.
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.setOnMenuItemClickListener(null)
        super.onDestroyView()
    }

    fun request() {
        if (requestType == 1)
            viewModel.getMyGroupOfReceiptList(pageRequest)
        if (requestType == 2)
            viewModel.getMyGroupOfReceiptListByMyPaid(pageRequest)
    }
}
