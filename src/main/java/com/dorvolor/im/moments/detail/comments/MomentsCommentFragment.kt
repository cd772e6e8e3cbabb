/*
 * Shows the comments of one moment in a paged RecyclerView, loading through a CommentsViewModel
 * shared with the host activity. initView builds a multi-type adapter with four comment delegates
 * and one status-cell delegate. onActivityCreated reads the moment id, subscribes to commentsData
 * for comments that arrive later, and loads the first page. requestCommentList and the load-more
 * hook both go through the CounterState pager: a refresh resets it, and every request sets its
 * enabled flag until a result comes back. Tapping a comment opens CommentDialogFragment with that
 * row's position, which is how a reply is matched to its parent row.
 */
package com.dorvolor.im.moments.detail.comments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.crypto.CounterState
import app.status.AppStateViewHolder
import app.comment.CommentImageReplyViewHolder
import app.comment.CommentImageViewHolder
import app.comment.CommentPlainViewHolder
import app.comment.CommentReplyViewHolder
import app.comment.CommentVo
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.state.AppStatePageModel
import kotlinx.android.synthetic.main.fragment_moments_comments_list.*

class MomentsCommentFragment : BaseFragment() {
    // STORE MOMENT POST ID
    private var momentId: String? = null
    // Assigned in initView; the observer and requestCommentList both read it, so initView has to
    // run before either one.
    private lateinit var adapter: SimpleCellDelegateAdapter
    // Scoped to the activity, so commentsData can also be posted to from outside this fragment.
    private val viewModel: CommentsViewModel by activityViewModels()

    // Shared by commentList and setupLoadMore; it is reset on refresh and its enabled flag is true
    // while a request is in flight.
    private val pager = CounterState()

    override fun getLayoutId(): Int {
        return R.layout.fragment_moments_comments_list
    }

    override fun initView() {
        adapter = SimpleCellDelegateAdapter.Builder()
            .register(StatusDelegate(R.layout.item_moments_status), object : ItemEventListener<AppStatePageModel?> {
                override fun onItemEvent(view: View?, position: Int, item: AppStatePageModel?, clickTarget: Boolean) {
                    // The status cell (empty or network error) only exposes a full refresh, which
                    // restarts from the first page.
                    requestCommentList(true)
                }
            })
            .register(CommentTextDelegate(R.layout.item_moments_comment_text), replyListener)
            .register(ReplayTextDelegate(R.layout.item_moments_comment_text_replay), replyListener)
            .register(CommentImageDelegate(R.layout.item_moments_comment_image), replyListener)
            .register(ReplayImageDelegate(R.layout.item_moments_comment_image_replay), replyListener)
            .build()
        // initConfig recyclerview
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // Load-more calls pass isRefresh false, so the pager keeps its progress and the results
        // are appended instead of replacing the list.
        recyclerView.setupLoadMore(3, pager) {
            requestCommentList(false)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key must match the one newInstance writes. If it is missing, momentId stays null and
        // requestCommentList does nothing.
        momentId = arguments?.getString("MOMENT_ID")

        // HOOK COMMENT-INSERT CALL
        viewModel.commentsData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val mAdapter = adapter
                // If the only row is a status placeholder, the incoming comment replaces the whole
                // list, so the empty or error cell is not left beside it.
                if (mAdapter.itemCount == 1 && mAdapter.getItem<Any>(0) is AppStatePageModel) {
                    mAdapter.submitList(mutableListOf(it))
                    mAdapter.notifyDataSetChanged()
                } else {
                    // IF IT HAS PARENT-COMMENT
                    if (it.hasParent() && it.position >= 0 && it.position < mAdapter.itemCount) {
                        (mAdapter.getItem(it.position) as CommentVo).appendReply(it)
                        // The reply has just been appended to the parent row at it.position, so
                        // only that row is rebound. For example, position 4 with 10 rows updates
                        // row 4. Position 12, or -1, fails the bounds check and is inserted at the
                        // top instead.
                        mAdapter.notifyItemChanged(it.position)
                    } else {
                        // A top-level comment goes to index 0, newest first. Because the backing
                        // list is changed directly, the matching notifyItemInserted is needed to
                        // keep the RecyclerView in sync.
                        mAdapter.items.add(0, it)
                        mAdapter.notifyItemInserted(0)
                    }
                }
            }
        })
        requestCommentList(true)
    }

    private val replyListener = object : ItemEventListener<CommentVo?> {
        override fun onItemEvent(view: View?, position: Int, item: CommentVo?, clickTarget: Boolean) {
            // The tapped row's position is passed to the dialog. The commentsData observer uses a
            // comment's position to find the parent row when a reply arrives.
            val momentId = item!!.momentId
            val commentId = item.id
            val hint = "replay:@${item.tmmId}"
            CommentDialogFragment.newInstance(momentId, commentId, "", hint, position).show(childFragmentManager, "CommentDialogFragment")
        }
    }

    private fun requestCommentList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh starts paging over, so the first page is requested again.
            pager.reset()
        }
        pager.enabled = true
        momentId?.let {
            viewModel.commentList(it, pager).observeWithOwner(viewLifecycleOwner) {
                setOnSucceed { data ->
                    pager.enabled = false
                    if (isRefresh) {
                        // A non-null empty first page becomes a single empty-state cell, which can
                        // be tapped to refresh. A null list is passed to submitList unchanged.
                        if (data != null && data.isEmpty()) {
                            adapter.submitList(mutableListOf(AppStatePageModel.empty()))
                        } else adapter.submitList(data)
                    } else adapter.addItems(data)
                }
                setOnError {
                    // Both outcomes clear the in-flight flag.
                    pager.enabled = false
                    // With no rows, the error becomes a full-page status cell. If rows already
                    // exist, they stay and only a toast is shown.
                    if (adapter.itemCount == 0) {
                        adapter.submitList(mutableListOf(AppStatePageModel.networkError()))
                    } else ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    class CommentTextDelegate(private val layoutId: Int) : ItemDelegate<CommentVo?, DelegateHolder<CommentVo?>>() {
        /**
         * Each comment delegate claims a CommentVo by its own flag (isNormal, isReplyType,
         * isImageType, isImageReplyType). The !! means a null item in the list would throw here.
         */
        override fun getMatcher(): ItemMatcher<CommentVo?> = ItemMatcher { position, item -> item!!.isNormal }

        override fun createView(view: View): DelegateHolder<CommentVo?> {
            return CommentPlainViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        // the hash code is the item layout id
        override fun hashCode(): Int {
            return layoutId
        }
    }

    class ReplayTextDelegate(private val layoutId: Int) : ItemDelegate<CommentVo?, DelegateHolder<CommentVo?>>() {
        override fun getMatcher(): ItemMatcher<CommentVo?> = ItemMatcher { position, item -> item!!.isReplyType }

        override fun createView(view: View): DelegateHolder<CommentVo?> {
            return CommentReplyViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }


    class CommentImageDelegate(private val layoutId: Int) : ItemDelegate<CommentVo?, DelegateHolder<CommentVo?>>() {
        override fun getMatcher(): ItemMatcher<CommentVo?> = ItemMatcher { position, item -> item!!.isImageType }

        override fun createView(view: View): DelegateHolder<CommentVo?> {
            return CommentImageViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }

    class ReplayImageDelegate(private val layoutId: Int) : ItemDelegate<CommentVo?, DelegateHolder<CommentVo?>>() {
        override fun getMatcher(): ItemMatcher<CommentVo?> = ItemMatcher { position, item ->
                item!!.isImageReplyType
            }

        override fun createView(view: View): DelegateHolder<CommentVo?> {
            return CommentImageReplyViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }


    class StatusDelegate(private val layoutId: Int) : ItemDelegate<AppStatePageModel?, DelegateHolder<AppStatePageModel?>>() {
        /**
         * It accepts every item it is asked about, so it makes no distinction between empty and
         * error cells.
         */
        override fun getMatcher(): ItemMatcher<AppStatePageModel?> = ItemMatcher { position, item -> true }

        override fun createView(view: View): DelegateHolder<AppStatePageModel?> {
            return AppStateViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }

    companion object {
        /**
         * Stores the id under "MOMENT_ID", the key that onActivityCreated reads back.
         */
        fun newInstance(momentId: String): MomentsCommentFragment {
            val fragment = MomentsCommentFragment()
            val arguments = Bundle()
            arguments.putString("MOMENT_ID", momentId)
            fragment.arguments = arguments
            return fragment
        }
    }

}
