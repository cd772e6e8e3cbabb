/*
 * Shows the conversation list fed by the activity-scoped ChatMessageViewModel. The list LiveData
 * replaces the adapter's rows, while currentConversationLiveData patches a single row in place.
 * Clicks inside a row are routed by view id to open the chat, show a bottom sheet or confirm
 * deletion. The list is reloaded on each resume, on pull-to-refresh and after the more-menu
 * completes. The adapter is released in onDestroyView, so updates that arrive afterwards change
 * nothing.
 */
package com.dorvolor.im.chat.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.dialog.DialogBottomSheetConversationItemMore
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.view.DialogCommon
import app.ViewIds
import app.ui.ext.CellWrapper
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.buildCells
import app.main.ui.feature.conversation.ConversationViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.slide.SlideLayoutList
import java.util.Collections

class ConversationListFragment : BaseFragment() {
    /**
     * Every use goes through ?., so it is a no-op while no view exists.
     */
    private var adapter: MultiTypeAdapter? = null
    private val viewModel: ChatMessageViewModel by activityViewModels()

    private fun openChat(data: TmmConversation) {
        ChatActivity.launch(requireActivity(), data.conversation)

    }

    private fun deleteConversation(data: TmmConversation, position: Int) {
        val context = requireContext()
        val dialog = DialogCommon(context)
        dialog.setOnCancelListener {
            dialog.dismiss()
        }
        dialog.setOnConfirmListener {
            dialog.dismiss()
            viewModel.deleteConversation(data)

            // The conversation is deleted in the view model even when the row position is
            // negative; only the local row removal is skipped.
            if (position >= 0) {
                adapter?.items?.removeAt(position)
                adapter?.notifyItemRemoved(position)
            }
        }
        dialog.showDialog(getString(R.string.string_delete_desc))

    }

    override fun initView() {
        val slideList = SlideLayoutList()
        val conversationList = requireView().findViewById<RecyclerView>(ViewIds.conversationListView)
        val builder = conversationList.buildCells()
        // A single cell type is registered, and every click inside a cell reaches handleItemClick
        // with the view, the position and the item.
        builder.register(
            ConversationCellCreator(
                R.layout.item_conversation, slideList
            ),
            CellWrapper<TmmConversation> { view, pos, item, _ ->
                handleItemClick(view, pos, item)
            })
        adapter = builder.build()
        conversationList.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@ConversationListFragment.adapter
            setHasFixedSize(true)
            addLinearItemDecoration()
        }

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.conversationRefreshLayout)
        refreshLayout.setOnRefreshListener {
            // The spinner is stopped at once; new data arrives through the list observer, not from
            // this call.
            refreshLayout.isRefreshing = false

            viewModel.getConversationList()
        }
        // Registered with viewLifecycleOwner, so each recreated view gets its own observer, which
        // ends with that view.
        listenerConversationList()
    }

    private fun handleItemClick(view: View, pos: Int, item: TmmConversation) {
        // Clicks on any other view id are ignored.
        when (view.id) {
            R.id.conversation -> openChat(item)
            R.id.conversationItemMoreBtn -> showMoreMenu(item)
            R.id.conversationItemDeleteBtn -> deleteConversation(item, pos)
        }
    }

    private fun showMoreMenu(data: TmmConversation) {
        val conversationType = if (data.isGroup) StConversationManager.getGroupTypeOrdinal()
        else StConversationManager.getSingleTypeOrdinal()
        DialogBottomSheetConversationItemMore.newInstance(
            conversationType, data, childFragmentManager
        ).setCompleteCallback { viewModel.getConversationList() }
    }

    fun listenerConversationList() {
        viewModel.conversationListLiveData.observe(viewLifecycleOwner) {
            // A new mutable copy is handed over, so the in-place edits made by the handlers below
            // never touch the LiveData's own list.
            adapter?.submitList(it.toMutableList())
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Reads the int extra "conversation" from the host intent, or 1 when it is absent.
            viewModel.pageSize = it.intent.getIntExtra("conversation", 1)
        }
        // Observed with the fragment as owner, so this can fire while no view or adapter exists.
        viewModel.currentConversationLiveData.observe(this) { data ->
            adapter?.run {
                if (items.size > 0) {
                    // Matching relies on TmmConversation equality.
                    val index = items.indexOf(data)
                    if (index >= 0) {
                        items[index] = data
                        // Example: a match at index 3 is replaced, then swapped with row 0, so the
                        // old top row moves to index 3; rows 0 and 3 are both redrawn.
                        if (index > 0) {
                            Collections.swap(items, index, 0)
                            notifyItemChanged(0)
                        }
                        notifyItemChanged(index)
                    } else {
                        // When the item is not found, it is inserted as the first row. When the
                        // list is empty, the update is dropped.
                        items.add(0, data)
                        // An insert shifts every row, so the whole list is redrawn.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Supplies one fixed layout for every conversation and hands each holder the same
     * SlideLayoutList created in initView.
     */
    class ConversationCellCreator(
        @LayoutRes private val layoutId: Int, private val delegate: SlideLayoutList
    ) : ItemDelegate<TmmConversation, DelegateHolder<TmmConversation>>() {
        override fun getLayoutId2(): Int {
            return layoutId
        }

        /**
         * Accepts every item at every position.
         */
        override fun getMatcher(): ItemMatcher<TmmConversation> = object : ItemMatcher<TmmConversation> {
                override fun matches(position: Int, item: TmmConversation): Boolean {
                    return true
                }

            }

        /**
         * Two creators with the same layout id hash alike.
         */
        override fun hashCode(): Int {
            return layoutId
        }

        override fun createView(view: View) = ConversationViewHolder(view, delegate)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment resumes, including the first time it is shown.
        viewModel.getConversationList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_conversation_list
    }
}
