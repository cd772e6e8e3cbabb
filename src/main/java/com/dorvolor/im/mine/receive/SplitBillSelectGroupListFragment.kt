/*
 * Lists the shared view model's conversations in a RecyclerView, lets the host toolbar's search
 * view filter them by name, and on a tap opens the split-bill edit screen for the chosen group.
 * onCreate sets the page size, onResume requests the list, and the observer set up in
 * onActivityCreated pushes each result into the adapter. Search filters the current LiveData value
 * locally and hands it only to the adapter, so the next emission or closing the search restores
 * the full list.
 */
package com.dorvolor.im.mine.receive

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.group.GroupManager
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.setVisible
import i.t.d.l.e.adapter.ConversationAdapter
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.view.CommonSearchView
import kotlinx.coroutines.launch

/**
 * Group list similar to conversation list
 *
 */
class SplitBillSelectGroupListFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_group_list

    /**
     * Assigned in initView; the observer and search both use it, so touching it before initView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MultiTypeAdapter

    /**
     * Activity-scoped, so its list and page size are shared with the host activity and any other
     * fragment using it.
     */
    val chatViewModel by activityViewModels<ChatMessageViewModel>()

    override fun initView() {
        // Every tap, short or long, goes to handlerCellViewItemClick; isLongPress is ignored.
        adapter = MultiTypeAdapter.Builder()
            .attachRecyclerView(requireView().findViewById(R.id.conversationListView))
            .register(ConversationAdapter(), object : ItemEventListener<TmmConversation> {
                override fun onItemEvent(
                    view: View,
                    position: Int,
                    data: TmmConversation,
                    isLongPress: Boolean
                ) {
                    this@SplitBillSelectGroupListFragment.handlerCellViewItemClick(data)
                }
            }).build()

        requireView().findViewById<RecyclerView>(R.id.conversationListView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.conversationListView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.conversationListView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.conversationListView).addLinearItemDecoration()

        // The toolbar and search view are found in the host activity's layout, not this fragment's
        // view; if activity is null, none of this setup runs.
        activity?.apply {
            // The same toolbar button is looked up twice, first to show it and then to set its
            // text; no click listener is attached here.
            val rightButton: MaterialButton = findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById(R.id.toolbarRightBtn)
            rightButton.setVisible()

            val rightBtn: Button = findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<MaterialButton>(R.id.toolbarRightBtn)
            rightBtn.text = getString(R.string.string_ok)

            findViewById<CommonSearchView>(R.id.searchView).enableSearch(true)
            findViewById<CommonSearchView>(R.id.searchView)
                .setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
                    // Submit and every text change both run search; returning false leaves default
                    // handling to the search view.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        search(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        search(newText)
                        return false
                    }

                    // Search only replaced the adapter contents, so closing it fetches the full
                    // list again.
                    override fun onSearchClose() {
                        chatViewModel.getConversationList()
                    }

                    override fun onSearchClick() {
                    }
                })
        }
    }

    fun handlerCellViewItemClick(data: TmmConversation) {
        // Tied to the fragment's lifecycle, so a pending member-count lookup and the navigation
        // are dropped if the fragment is destroyed first.
        lifecycleScope.launch {
            val memberCount = GroupManager.getMemberCount(data.conversationId)
            // The keys are plain string literals, so renaming one here needs the same change
            // wherever the destination reads it.
            findNavController().navigate(
                R.id.action_splitBillSelectGroupListFragment_to_splitBillEditFragment,
                bundleOf(
                    "selectType" to StConversationManager.instance.getGroupTypeOrdinal(),
                    "groupId" to data.conversationId,
                    "groupName" to data.name,
                    "groupAvatar" to data.avatarUrl,
                    "selectCount" to memberCount
                )
            )
        }
    }

    fun listenerConversationList() {
        // Bound to viewLifecycleOwner so the observer goes away with the view; each emission
        // replaces whatever search result is showing.
        chatViewModel.conversationListLiveData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listenerConversationList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the first fetch in onResume; because the view model is activity-scoped, this
        // page size also applies to other screens sharing it.
        chatViewModel.pageSize = 2
    }


    override fun onResume() {
        super.onResume()
        chatViewModel.getConversationList()
    }

    fun search(query: String?) {
        // A null or empty query restores the list by fetching again rather than by reusing a
        // cached copy.
        if (null == query || query.isEmpty())
            chatViewModel.getConversationList()
        else {
            // Case-sensitive substring match on name: query "Te" keeps "Team A" but not "team b".
            // A null LiveData value yields an empty list.
            val list = chatViewModel.conversationListLiveData.value?.filter {
                it.name.contains(query)
            }?.toMutableList() ?: mutableListOf()

            adapter.submitList(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
