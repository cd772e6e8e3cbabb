/*
 * Shows a paged list of groups saved to contacts, loaded through GroupViewModel.getMySaveGroups
 * with one CounterState shared by every request. onCreate reads the uid and noRequest flag and may
 * start the first load, and initView wires the adapter, pull-to-refresh, load-more and a retry
 * status layout. The myGroups observer from onActivityCreated then replaces, appends or shows the
 * empty state, using the refresh spinner to tell a first page from a later one. Refresh, retry,
 * delete and getList all reset the counter before asking again, while searchResult only filters
 * rows already held.
 */
package com.dorvolor.im.chat.group

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.crypto.CounterState
import app.ViewIds
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.createStateHelper
import com.dorvolor.api.entity.GroupInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.widget.MultiStatusLayout
import im.group.adapter.GroupSaveAdapter
import kotlin.text.contains
import list.loadmore.LoadMoreDelegate

@Keep
class MySaveGroupListFragment : com.dorvolor.im.base.component.BaseFragment() {
    private val mGroupChatViewModel: GroupViewModel by viewModels()
    /**
     * Read from the host activity's intent; null is passed to every getMySaveGroups call and also
     * selects GroupSaveAdapter(true).
     */
    private var uid: String? = null
    /**
     * When true there is no load-more footer, no pull-to-refresh, no list observer and no request
     * from onCreate or initView.
     */
    private var noRequest: Boolean = false
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Reset before every first-page request, and checked with isWithinLimit after each appended
     * page.
     */
    private val pageHelper: CounterState = CounterState()
    private var mMultiStatusLayout: com.dorvolor.im.widget.MultiStatusLayout? = null
    // The rows shown when a search began; each keyword filters these. getList drops them.
    private var unfilteredGroups: List<Any?>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_conversation_list
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun chat(data: GroupInfoEntity) {
        ChatActivity.launch(
            requireActivity,
            StChatManager.groupConversation(data.id!!)
        )
    }
    private fun deleteConversation(data: GroupInfoEntity, position: Int) {
        // Observed with the fragment as owner rather than viewLifecycleOwner. The spinner is set
        // before the reload so the result takes the replace path. If the reload comes back empty
        // while rows remain, no branch changes the list and only the spinner stops.
        mGroupChatViewModel.saveToContacts(data.id!!, false).observe(this, Observer {
            pageHelper.reset()
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = true
            // Uses the position captured at click time, so the row is dropped at once, before the
            // reload arrives.
            adapter.items.removeAt(position)
            adapter.notifyItemRemoved(position)
            mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
        })
    }
    private fun handlerCellViewItemClick(view: View, position: Int, data: GroupInfoEntity) {
        when (view.id) {
            R.id.conversationItemDeleteBtn -> {
                deleteConversation(data, position)
            }
            R.id.item -> {
                chat(data)
            }
        }
    }
    private fun listenerConversationList() {
        val mConversationList = mGroupChatViewModel.myGroups
        // Branch order matters because a showing spinner marks a first-page result. For example,
        // spinner on with 0 groups and no rows gives the empty state. Spinner on with 3 groups
        // replaces the rows. Spinner off with 3 groups appends them as a further page.
        mConversationList.observe(viewLifecycleOwner, Observer { conversations ->
            if (requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing &&
                conversations.isEmpty() && adapter.items.isEmpty()
            ) {
                mMultiStatusLayout?.setEmpty()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = false
                return@Observer
            }
            if (requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing && conversations.isNotEmpty()) {
                mMultiStatusLayout?.setContent()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = false
                adapter.submitList(conversations)
                return@Observer
            }
            if (conversations.isNotEmpty()) {
                adapter.addItems(conversations)
            }
            // An empty first answer with no rows still submits, so the adapter gets an empty list.
            if (conversations.isEmpty() && adapter.itemCount == 0) {
                adapter.submitList(conversations)
            }

            requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = false
            // Reached only on the append path. Once the counter is past its limit, the load-more
            // footer is put into its failed state.
            if (!pageHelper.isWithinLimit()) {
                adapter.setLoadFailed(true)
            }
        })
    }

    fun getList() {
        // Clearing the snapshot makes the next search filter the reloaded rows, not older ones.
        unfilteredGroups = null
        pageHelper.reset()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = true
        mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
    }
    override fun initView() {
        val builder = MultiTypeAdapter.Builder()
        builder.register(
            GroupSaveAdapter(uid == null),
            object :
                ItemEventListener<GroupInfoEntity> {
                override fun onItemEvent(
                    eventView: View,
                    position: Int,
                    data: GroupInfoEntity,
                    isLongPress: Boolean
                ) {
                    handlerCellViewItemClick(eventView, position, data)
                }
            }
        )
        if (!noRequest) {
            // The footer and its listener exist only when requests are allowed.
            builder.setLoadMoreView(LoadMoreDelegate())
        }
        adapter = builder.build()
        if (noRequest) {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isEnabled = false
        }
        requireView().findViewById<RecyclerView>(ViewIds.conversationListView)
            .apply {
                layoutManager = LinearLayoutManager(activity)
                addLinearItemDecoration()
                adapter = this@MySaveGroupListFragment.adapter
            }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout)
            .setOnRefreshListener {
                pageHelper.reset()
                mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
            }
        if (!noRequest) {
            adapter.setLoadMoreListener(object : MultiTypeAdapter.LoadMoreListener {
                override fun onLoadMore() {
                    mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
                }
            })
            // Shown before the first result arrives, so that result replaces the rows instead of
            // being appended.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing =
                true
            // The retry callback repeats a first-page load. The helper is added as a lifecycle
            // observer, and only its layout is kept for setEmpty and setContent.
            mMultiStatusLayout = requireView().findViewById<RecyclerView>(ViewIds.conversationListView)
                .createStateHelper { _, _ ->
                    pageHelper.reset()
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout).isRefreshing = true
                    mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
                }.also { lifecycle.addObserver(it) }
                .multiStatusLayout as MultiStatusLayout?
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!noRequest) {
            // Attached after the view exists because the observer reads requireView. A result
            // requested earlier in onCreate is delivered once this observer becomes active.
            listenerConversationList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = activity?.intent?.getStringExtra("uid")
        arguments?.let {
            noRequest = it.getBoolean("noRequest")
        }
        // With arguments present and no uid, no request starts here.
        if (arguments == null || uid != null) {
            if (!noRequest) {
                mGroupChatViewModel.getMySaveGroups(pageHelper, uid)
            }
        }
    }
    fun searchResult(keyword: String) {
        if (keyword.isEmpty()) {
            getList()
            return
        }

        // The rows shown when the search began are filtered, so a shorter keyword widens the
        // result again. An empty keyword reloads from the first page. The result stays mutable,
        // since taking a group off removes its row from it.
        var listAll: List<Any?> = ArrayList()
        if (keyword.isNotEmpty()) {
            // The snapshot is taken on the first non-empty keyword only. With rows "Alpha" and
            // "Beta", the keyword "a" keeps both, "al" keeps Alpha, and going back to "a" restores
            // Beta from the snapshot.
            listAll = (unfilteredGroups ?: adapter.items.toList().also { unfilteredGroups = it })
                .filter { (it as GroupInfoEntity).name?.contains(keyword, ignoreCase = true) == true } // 按照 name 属性中包含 keyword 进行过滤
                .toMutableList()
        }
        // Replaces every shown row, so the load-more footer's paging continues from the unfiltered
        // counter.
        adapter.submitList(listAll)

    }

}
