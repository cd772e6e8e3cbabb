/*
 * Shows the forwards of one moment as a paged RecyclerView list, with a status cell for empty and
 * error states. The fragment reads the moment id from its arguments, then loadForwards asks the
 * activity-scoped MomentsViewModel for a page, passing the shared CounterState pager. A refresh
 * resets the pager and replaces the list, while scroll-triggered loads append to it. Tapping the
 * status cell retries a refresh, and tapping a forward opens that moment's detail screen.
 */
package com.dorvolor.im.moments.detail.forwards

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CounterState
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.status.AppStateViewHolder
import moments.forward.adapter.ForwardMomentAdapter
import app.moments.ui.holder.MomentItem
import app.utils.ToastHelper
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.state.AppStatePageModel
import kotlinx.android.synthetic.main.fragment_moments_forwards_list.*

class MomentsForwardFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under "MOMENT_ID", the same key onActivityCreated reads back, so the
         * two strings must stay equal.
         */
        fun newInstance(momentId: String) = MomentsForwardFragment().apply {
            val bundle = Bundle()
            bundle.putString("MOMENT_ID", momentId)
            this.arguments = bundle
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_moments_forwards_list

    private lateinit var adapter: MultiTypeAdapter
    private val viewModel: MomentsViewModel by activityViewModels()

    private var momentId: String? = null

    // Shared by loadForwards and the scroll listener from setupLoadMore, so both paths advance the
    // same paging position; only a refresh resets it.
    private val pager: CounterState = CounterState()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        val builder = MultiTypeAdapter.Builder()
            .register(
                StatusCellDelegate(R.layout.item_moments_status),
                object : ItemEventListener<AppStatePageModel> {
                    override fun onItemEvent(
                        view: View,
                        position: Int,
                        item: AppStatePageModel,
                        longClicked: Boolean
                    ) {
                        // A tap on the status cell always reloads from the first page, replacing
                        // the empty or error cell.
                        loadForwards(true)
                    }
                })
            .register(ForwardMomentAdapter(), object : ItemEventListener<MomentItem> {
                override fun onItemEvent(view: View, position: Int, item: MomentItem, longClicked: Boolean) {

                    activity?.let {
                        MomentsDetailActivity.launch(it, item.id)
                    }
                }
            })
        adapter = builder.build()

        recyclerView.run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = this@MomentsForwardFragment.adapter
            setHasFixedSize(true)
        }
        // Scroll-triggered loads pass false, so their results are appended instead of replacing
        // the list.
        recyclerView.setupLoadMore(3, pager) {
            loadForwards(false)
        }

    }

    private fun loadForwards(isRefresh: Boolean) {

        if (isRefresh) {
            pager.reset()
        }
        // Set before the request and cleared once a success or error result arrives.
        pager.enabled = true
        // No request is made while momentId is null.
        momentId?.let {
            viewModel.momentsForwardList(it, pager).observeWithOwner(viewLifecycleOwner) {

                onSucceed {
                    pager.enabled = false
                    if (isRefresh) {
                        // An empty first page is shown as a single empty-state cell rather than a
                        // blank list; a null result fails this check and goes to submitList as is.
                        if (it?.isEmpty() == true) {
                            adapter.submitList(listOf(AppStatePageModel.empty()))
                        } else {
                            adapter.submitList(it)
                        }
                    } else {
                        // Later pages are added after the existing items.
                        adapter.addItems(it)
                    }
                }
                onError {
                    pager.enabled = false
                    // With nothing on screen, the error becomes a network-error cell whose tap
                    // retries through the listener above; otherwise the loaded items stay and only
                    // a toast is shown.
                    if (adapter.itemCount == 0) {
                        adapter.submitList(listOf(AppStatePageModel.networkError()))
                    } else {
                        ToastHelper.showToastText(getString(R.string.network_error))
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.likeCount.observe(viewLifecycleOwner, Observer {
            // Only the value 2 triggers a refresh, and only once a moment id is known.
            if (it == 2) {
                if (!TextUtils.isEmpty(momentId)) {
                    loadForwards(true)
                }
            }
        })

        // The id is read here, after the observer is registered and before the first load.
        momentId = arguments?.getString("MOMENT_ID")
        loadForwards(true)
    }

    class StatusCellDelegate(private val layoutId: Int) :
        ItemDelegate<AppStatePageModel, DelegateHolder<AppStatePageModel>>() {

        override fun getLayoutId2(): Int {
            return layoutId
        }

        // Every status model is handled by this delegate
        override fun getMatcher(): ItemMatcher<AppStatePageModel> {
            // Because the matcher accepts every model, the empty and network-error models both use
            // the item_moments_status layout.
            return ItemMatcher { _, _ -> true }
        }

        override fun createView(view: View): DelegateHolder<AppStatePageModel> {
            return AppStateViewHolder(view)
        }

        /**
         * The hash is derived from the layout id alone, so two delegates built with the same
         * layout hash the same.
         */
        override fun hashCode(): Int {
            return layoutId
        }

    }
}
