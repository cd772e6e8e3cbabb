/*
 * Shows a paged list of topics fetched through the activity-scoped MomentsViewModel, and tapping a
 * topic opens MomentSearchActivity with the topic's name. The first load, pull-to-refresh, the
 * status layout's retry callback and the adapter's load-more callback all go through requestTopic,
 * which shares the pager state. A refresh resets pager and replaces the list, while load-more
 * appends to it. Each result then stops the refresh spinner and switches the status layout to
 * content, empty or error.
 */
package com.dorvolor.im.moments.list.topics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.crypto.CounterState
import app.ViewIds
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import i.t.d.n.c.topic.TopicMomentsBinder
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.observeWithFragment
import com.dorvolor.api.entity.moments.TopicEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.moments.list.index.MomentSearchActivity
import com.dorvolor.im.widget.MultiStatusLayout

class MomentsTopicListFragment : BaseFragment() {
    /**
     * Passed to every topicList request; enabled is true only while a request is waiting for its
     * success or error callback.
     */
    private val pager = CounterState()
    /**
     * activityViewModels shares this view model with the host activity and its other fragments.
     */
    private val viewModel: MomentsViewModel by activityViewModels()

    override fun getLayoutId() = R.layout.fragment_moments_topic_list
    private lateinit var adapter: MultiTypeAdapter

    override fun initView() {
        adapter = MultiTypeAdapter.Builder()
            .register(TopicMomentsBinder(), object : ItemEventListener<TopicEntity> {
                // Clicks and long clicks are handled alike; a null topic name is passed on as an
                // empty string.
                override fun onItemEvent(view: View, index: Int, item: TopicEntity, isLongClink: Boolean) {
                    // When the fragment is detached, activity is null and the tap does nothing.
                    activity?.let { activity ->
                        MomentSearchActivity.start(activity, item.name ?: "")
                    }
                }
            })
            .build().apply {
                setLoadMoreListener(object : MultiTypeAdapter.LoadMoreListener {
                    override fun onLoadMore() {
                        // Loading more keeps the pager as it is, so the next page follows the ones
                        // already shown.
                        requestTopic(false)
                    }
                })
            }
        requireView().findViewById<RecyclerView>(ViewIds.topicListView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Qualified because inside apply a bare adapter would name the RecyclerView's own
            // property.
            adapter = this@MomentsTopicListFragment.adapter
            addLinearItemDecoration()
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.topicRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestTopic(true)
            }
        })
        requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {
            override fun onOperate(operation: Int) {
                // Shows loading until the retried refresh's callback switches to content, empty or
                // error.
                requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setLoading()
                requestTopic(true)
            }
        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pager.reset()
        requestTopic(true)
    }

    private fun requestTopic(isRefresh: Boolean) {
        if (isRefresh) {
            pager.reset()
        }
        pager.enabled = true
        viewModel.topicList(pager).observeWithFragment(this) {
            onSucceed { topics ->
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.topicRefreshLayout).isRefreshing = false
                pager.enabled = false
                if (isRefresh) {
                    adapter.submitList(topics)
                } else {
                    adapter.addItems(topics)
                }
                // This checks the adapter's total after the update, so 20 shown items plus an
                // empty next page still shows content, while a refresh that returns nothing shows
                // empty.
                if (adapter.itemCount == 0) {
                    requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
            }
            onError {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.topicRefreshLayout).isRefreshing = false
                pager.enabled = false
                // The error state's operate callback above retries with a refresh.
                requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
            }
        }
    }

    override fun onDestroyView() {
        pager.reset()
        // Runs before super.onDestroyView, while requireView() still returns this fragment's view.
        requireView().findViewById<RecyclerView>(ViewIds.topicListView).adapter = null
        super.onDestroyView()
    }

}
