/*
 * Shows one comment with its replies. The comment's detail is loaded first, and it sets the reply
 * count in the title. Replies are fetched in pages and appended as the list scrolls. A tap on the
 * comment container opens a reply dialog. One CounterState instance is shared by the load-more
 * hook and both view-model requests: it is reset on refresh, set enabled before a reply request
 * and disabled when that request answers. List rows are drawn by a multi-type adapter, which picks
 * a delegate per CommentVo flag, plus a state page for the empty, network-error and system-error
 * cases.
 */
package com.dorvolor.im.moments.detail.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.state.AppStatePageModel
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.comment.CommentImageReplyViewHolder
import app.comment.CommentImageViewHolder
import app.comment.CommentPlainViewHolder
import app.comment.CommentReplyViewHolder
import app.comment.CommentVo
import app.crypto.CounterState
import app.state.ui.StateAdapter
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.utils.ToastHelper

class CommentDetailActivity : BaseActivity() {

    private val viewModel: CommentsViewModel by viewModels()

    private lateinit var adapter: MultiTypeAdapter
    /**
     * Read from the launching intent; if either id is missing, no request is made and the dialog
     * never opens.
     */
    private var mMomentId: String? = null
    private var mCommentId: String? = null

    /**
     * Paging state passed to setupLoadMore and to both view-model calls, so a reset here restarts
     * paging for all of them.
     */
    private val pageParams = CounterState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // The title starts with a count of 0 until requestMomentDetail reports the real reply
        // count.
        toolbar.initToolbar(getString(R.string.comments_replies_title, 0))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val builder = MultiTypeAdapter.Builder()

        // Tapping any state page (empty, network error or system error) restarts paging and
        // reloads replies from the first page as a refresh.
        builder.register(StateAdapter(), ItemEventListener<AppStatePageModel> { _, _, _, _ ->
            pageParams.reset()
            requestCommentList(true)
        })
        builder.register(CommentTextDelegate(R.layout.item_moments_comment_text))
        builder.register(CommentTextReplyDelegate(R.layout.item_moments_comment_text_replay))
        builder.register(CommentImageDelegate(R.layout.item_moments_comment_image))
        builder.register(CommentImageReplyDelegate(R.layout.item_moments_comment_image_replay))

        adapter = builder.build()

        val commentListView = findViewById<RecyclerView>(R.id.commentListView)

        commentListView.layoutManager = LinearLayoutManager(this)
        commentListView.adapter = adapter
        commentListView.setHasFixedSize(true)
        // Load-more fetches the next page with isRefresh false, so results are appended rather
        // than replacing the list.
        commentListView.setupLoadMore(3, pageParams) {
            requestCommentList(false)
        }

        mMomentId = intent.getStringExtra(KEY_MOMENT_ID)
        mCommentId = intent.getStringExtra(KEY_COMMENT_ID)

        val commentContainer = findViewById<LinearLayoutCompat>(R.id.commentContainer)
        // Clicks on the container are debounced with a 500 ms window.
        commentContainer.setOnClickListener(DebouncedClickListener(500, this@CommentDetailActivity))

        // The loading view is hidden in both callbacks of requestMomentDetail, so it stays up
        // until the detail answers.
        showLoadView()
        requestMomentDetail()

        val s = UserDataManager.getInstance().userAvatar

        val commentMyAvatar = findViewById<AppCompatImageView>(R.id.commentMyAvatar)
        commentMyAvatar.loadAvatar(s)

    }

    // Opens the comment dialog, ignoring clicks that arrive within delayMillis of the last handled one.
    class DebouncedClickListener(
        private val delayMillis: Long,
        private val activity: CommentDetailActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero delay skips the time check and lastClickTime update, so every click opens the
            // dialog.
            if (delayMillis == 0L) {
                activity.mMomentId?.let { momentId ->
                    activity.mCommentId?.let { commentId ->
                        CommentDialogFragment.newInstance(momentId, commentId)
                            .show(activity.supportFragmentManager, "CommentDialogFragment")
                    }
                }
                return
            }

            val currentTime = SystemClock.elapsedRealtime()
            // Example: with a 500 ms delay and the last handled click at 1000, a click at 1300
            // gives 300 < 500 and is dropped; a click at 1600 passes.
            if (currentTime - lastClickTime < delayMillis) {
                return
            }
            activity.mMomentId?.let { momentId ->
                activity.mCommentId?.let { commentId ->
                    CommentDialogFragment.newInstance(momentId, commentId)
                        .show(activity.supportFragmentManager, "CommentDialogFragment")
                }
            }
            // The time is stamped after the check even when an id is null and no dialog was shown.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Replaces the list when isRefresh is true and appends otherwise, in both cases using the
     * current position in pageParams.
     */
    private fun requestCommentList(isRefresh: Boolean) {
        if (isRefresh) {
            pageParams.reset()
        }

        // Enabled while the request is in flight; both callbacks disable it again.
        pageParams.setEnabled(true)
        mCommentId?.let { id ->
            viewModel.commentChildrenList(id, pageParams)
                .observeWithOwner(this@CommentDetailActivity) {
                    onSucceed = { result ->
                        pageParams.setEnabled(false)
                        if (isRefresh) {
                            // An empty first page becomes the empty state page; a null result
                            // takes the else branch and is submitted as is.
                            if (result != null && result.isEmpty()) {
                                adapter.submitList(listOf(AppStatePageModel.empty()))
                            } else {
                                adapter.submitList(result)
                            }
                        } else {
                            adapter.addItems(result)
                        }
                    }
                    onError = {
                        pageParams.setEnabled(false)
                        if (adapter.itemCount == 0) {
                            adapter.submitList(listOf(AppStatePageModel.networkError()))
                        } else {
                            ToastHelper.showToastText(getString(R.string.network_error))
                        }
                    }
                }
        }

    }

    /**
     * Loads the comment itself, passing its id, the shared paging state and a resolved color
     * value, and fills the list and title from the result.
     */
    private fun requestMomentDetail() {
        mCommentId?.let { id ->
            viewModel.commentDetail(
                id, pageParams, ContextCompat.getColor(
                    this@CommentDetailActivity,
                    R.color.color_white_transparent
                )
            )
                .observeWithOwner(this@CommentDetailActivity) {
                    onSucceed = { result ->
                        adapter.submitList(result)
                        val commentSize: Int
                        if (result.isNotEmpty()) {
                            // Example: a first item with replyNum 12 makes the title format the
                            // string with 12; an empty result gives 0.
                            commentSize =  result[0].replyNum
                        } else {
                            commentSize = 0
                        }
                        val findViewById = findViewById<AppCompatTextView>(
                            R.id.titleView
                        )
                        findViewById.text =
                            getString(R.string.comments_replies_title, commentSize)
                        hideLoadingView()
                    }

                    // The system error page goes through the StateAdapter listener, so tapping it
                    // calls requestCommentList(true), not this method.
                    onError = {
                        hideLoadingView()
                        adapter.submitList(listOf(AppStatePageModel.systemError()))
                    }
                }
        }

    }


    companion object {

        private const val KEY_MOMENT_ID = "MOMENT_ID"
        private const val KEY_COMMENT_ID = "COMMENT_ID"

        /**
         * Both ids are required here, so activities started through this method always carry both
         * extras.
         */
        fun start(context: Context, momentId: String, commentId: String) {
            val intent = Intent(context, CommentDetailActivity::class.java)
            intent.putExtra(KEY_MOMENT_ID, momentId)
            intent.putExtra(KEY_COMMENT_ID, commentId)
            context.startActivity(intent)
        }
    }

    /**
     * Draws plain comments. Each of the four delegates claims a CommentVo by one boolean flag
     * (isNormal, isReplyType, isImageType or isImageReplyType) and creates the matching view
     * holder.
     */
    class CommentTextDelegate(private val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentPlainViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<CommentVo> {
            return object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    // The adapter routes an item to this delegate only when isNormal is true. An
                    // item with more than one flag set is matched by more than one delegate.
                    return (item as CommentVo).isNormal
                }
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        /**
         * The hash depends only on layoutId, so two delegates built with the same layout hash
         * alike.
         */
        override fun hashCode(): Int {
            return layoutId.hashCode()
        }

    }

    /**
     * Draws text replies, selected by isReplyType and shown with CommentReplyViewHolder.
     */
    class CommentTextReplyDelegate(private val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentReplyViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<CommentVo> {
            return object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    return (item as CommentVo).isReplyType
                }
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId.hashCode()
        }
    }

    /**
     * Draws comments with images, selected by isImageType and shown with CommentImageViewHolder.
     */
    class CommentImageDelegate(private val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentImageViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<CommentVo> {
            return object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    return (item as CommentVo).isImageType
                }
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId.hashCode()
        }
    }

    /**
     * Draws image replies, selected by isImageReplyType and shown with
     * CommentImageReplyViewHolder.
     */
    class CommentImageReplyDelegate(private val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentImageReplyViewHolder(view)
        }

        override fun getMatcher(): ItemMatcher<CommentVo> {
            return object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    return (item as CommentVo).isImageReplyType
                }
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId.hashCode()
        }
    }

}
