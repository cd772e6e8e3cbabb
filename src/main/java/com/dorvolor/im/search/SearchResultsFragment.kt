/*
 * Shows conversation search results from the activity-shared SearchResultViewModel in a list and
 * opens the matching chat on tap. initView sets up a RecyclerView with a single item delegate,
 * wraps it in a MultiStatusLayout, and observes the view model's results: null or empty shows the
 * empty state, otherwise content with the new list. Each row is bound by SearchResultViewHolder,
 * which hands the view model's keyword to the row view and launches ChatActivity focused on the
 * row's referenceId. Detaching clears the shared results.
 */
package com.dorvolor.im.search

import android.os.SystemClock
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.setGone
import app.ui.ext.setupAdapter
import app.ui.ext.setupStateLayout
import app.conversation.ConversationItem
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.widget.MultiStatusLayout

@Keep
class SearchResultsFragment : BaseFragment() {

    /**
     * activityViewModels shares this instance with the host activity, so results and keyword come
     * from whatever writes them there.
     */
    private val mSearchResultViewModel: SearchResultViewModel by activityViewModels()
    /**
     * Assigned in initView before the results observer is registered, so the observer can switch
     * between empty and content states.
     */
    private var mMultiStatusLayout: MultiStatusLayout? = null

    override fun initView() {
        val searchResultListView: RecyclerView = requireView().findViewById(R.id.searchResultListView)
        searchResultListView.layoutManager = LinearLayoutManager(context)
        val adapterDelegate = searchResultListView.setupAdapter(
            object : ItemDelegate<ConversationItem, DelegateHolder<ConversationItem>>() {
                // The matcher accepts every position, so this one delegate renders all rows.
                override fun getMatcher(): ItemMatcher<ConversationItem> = object : ItemMatcher<ConversationItem> {
                        override fun matches(position: Int, value: ConversationItem): Boolean {
                            return true
                        }
                    }
                override fun getLayoutId2(): Int = R.layout.search_results_list_item

                override fun createView(root: View): DelegateHolder<ConversationItem> {
                    return SearchResultViewHolder(root)
                }

                override fun hashCode(): Int {
                    return R.layout.search_results_list_item
                }
            })
        // Both callback arguments are ignored, so the state layout's callback does nothing here.
        val multiStatusLayout =
            searchResultListView.setupStateLayout(lifecycle) { _, _ -> }
        mMultiStatusLayout = multiStatusLayout.multiStatusLayout as MultiStatusLayout
        mSearchResultViewModel.results.observe(this) { data ->
            if (data == null || data.size == 0) {
                // Clearing the adapter first keeps old rows from staying behind the empty state.
                adapterDelegate.clearItems()
                mMultiStatusLayout?.setEmpty()
                mMultiStatusLayout?.findViewById<View>(R.id.emptyOperate)?.setGone()
            } else {
                mMultiStatusLayout?.setContent()
                // toMutableList gives the adapter its own list, apart from the one held by the
                // LiveData.
                adapterDelegate.submitList(data.toMutableList())
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The next observer of the shared view model then sees null, which the observer above
        // treats as empty.
        mSearchResultViewModel.results.value = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_results_list_layout
    }

    inner class SearchResultViewHolder(itemView: View) :
        DelegateHolder<ConversationItem>(itemView) {
        /**
         * The click listener is replaced on every bind, so it always launches the chat for the
         * current data.
         */
        override fun bind(data: ConversationItem, position: Int) {
            val searchResultView: SearchResultItemView = itemView.findViewById(R.id.searchResultTextView)
            searchResultView.setResult(position, data, mSearchResultViewModel.keyword)
            itemView.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0
                private var delay = 500L // 间隔时间
                // A click within 500 ms of the last launch is ignored; e.g. a launch at 10,000 ms
                // elapsed, then a tap at 10,300 gives 300 < 500 and returns, while a tap at 10,600
                // launches again.
                override fun onClick(v: View) {
                    if (delay == 0L) {
                        ChatActivity.launch(
                            requireContext(),
                            data.conversation,
                            searchKeyword = mSearchResultViewModel.keyword,
                            focusMessageId = data.referenceId
                        )
                        return
                    }
                    val currentTime = SystemClock.elapsedRealtime()
                    if ((currentTime - lastClickTime) < delay) {
                        return
                    }
                    ChatActivity.launch(
                        requireContext(),
                        data.conversation,
                        searchKeyword = mSearchResultViewModel.keyword,
                        focusMessageId = data.referenceId
                    )
                    // The time is taken after the launch call, so the 500 ms window starts once
                    // launch returns.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })
        }
    }
}
