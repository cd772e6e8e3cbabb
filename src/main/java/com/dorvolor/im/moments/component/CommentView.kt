/*
 * Shows one moment comment: setComment fills the child views from a CommentVo and stores it, and
 * the click handlers attached in onFinishInflate read that stored comment to open contact, search,
 * detail or reply screens. The init block inflates the base layout plus optional extension and
 * reply layouts named by styled attributes. A tap on the like count passes through a throttled
 * listener to requestCommentThumbUp, which updates the count on screen first and then sends the
 * request on the IO dispatcher. Handlers that read the comment do nothing until setComment has
 * run.
 */
package com.dorvolor.im.moments.component

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import net.jalvovia.HttpClient
import app.api.service.CommentApi
import app.lib.module.MomentStyleable
import app.ViewIds
import app.ui.ext.loadAvatar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.comment.CommentVo
import app.media.MediaImageAdapter
import app.utils.ToastHelper
import app.text.tag.SpanClickListener
import app.text.tag.SpanClickMovementMethod
import app.util.DeviceUtils
import com.dorvolor.api.repository.CommentRepository
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.moments.detail.comments.CommentDetailActivity
import com.dorvolor.im.moments.detail.comments.CommentDialogFragment
import com.dorvolor.im.moments.list.index.MomentSearchActivity
import com.dorvolor.im.style.widget.box.ImageBoxLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 朋友圈评论 View
 */
class CommentView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    // Passed to MediaImageAdapter as its size for single images.
    private val mSingleImageSize = context.resources.getDimensionPixelSize(R.dimen.dp_110)
    // Two separate instances are needed because each gets its own listener: one serves the comment
    // text and the other the reply preview.
    private val commentMovementMethod = SpanClickMovementMethod()
    private val replayMovementMethod = SpanClickMovementMethod()

    // Created on the first bindCommentImage call and then reused.
    private var mImageAdapter: MediaImageAdapter? = null
    // Set by setComment and read by every click handler, so each click acts on the comment that
    // was bound last.
    private var commentVo: CommentVo? = null
    // Resource ids come from styled attribute indexes 0 and 1; a value of 0 means no extra layout
    // is added.
    private var mExtLayout: Int = 0
    private var mReplayLayout: Int = 0

    init {
        val inflater = LayoutInflater.from(context)
        // The base layout must be inflated first so that the container FrameLayouts exist for the
        // findViewById calls below.
        inflater.inflate(R.layout.widget_comment_view, this, true)
        val attributes = context.obtainStyledAttributes(attrs, MomentStyleable.CommentView)
        try {
            mExtLayout = attributes.getResourceId(0, 0)
            mReplayLayout = attributes.getResourceId(1, 0)
            if (mExtLayout != 0) {
                inflater.inflate(
                    mExtLayout, findViewById<FrameLayout>(ViewIds.extLayoutContainer), true
                )
            }
            if (mReplayLayout != 0) {
                inflater.inflate(
                    mReplayLayout, findViewById<FrameLayout>(ViewIds.replayContainer), true
                )
            }
        } finally {
            // Sits in finally so the TypedArray is released even when an inflation throws.
            attributes.recycle()
        }
    }

    // Created on the first thumb-up and reused after that.
    private var mCommentRepository: CommentRepository? = null

    // The like is applied locally first. For example, likeCount 4 shows 5 and isLiked becomes true
    // before the request is sent. The selected flag ensures a view likes only once, and setComment
    // resets that flag from isLiked.
    private fun requestCommentThumbUp(id: String, view: View) {
        if (view.isSelected) return
        view.isSelected = true
        // The count changes only when the clicked view is a text view, which is the case for the
        // like-count view passed in by ThrottledThumbUpClickListener.
        val textView = view as? AppCompatTextView
        textView?.let {
            commentVo?.run {
                likeCount += 1
                it.text = likeCount.toString()
                isLiked = true
            }
        }

        // Requires the view's context to be an AppCompatActivity; otherwise this cast throws.
        val activity = context as AppCompatActivity
        if (mCommentRepository == null) {
            mCommentRepository =
                CommentRepository(HttpClient.instance.create(CommentApi::class.java))
        }
        // Runs in the activity's lifecycleScope, so the job is cancelled when the activity is
        // destroyed, and the repository call runs off the main thread.
        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                mCommentRepository?.commentThumbUp(id)
            }
        }
    }

    fun bindCommentImage(comment: CommentVo) {
        val layoutView = findViewById<ImageBoxLayout?>(R.id.commentImage)
        if (mImageAdapter == null) {
            mImageAdapter = MediaImageAdapter(mSingleImageSize)
        }
        layoutView?.let {
            it.setImageLoader(mImageAdapter!!)
        }

        // When media is null the box receives no new list and keeps whatever images it already
        // had.
        comment.media?.toMutableList()?.let {
            layoutView?.setImageList(it)
        }
    }

    fun bindCommentReplay(comment: CommentVo) {
        val itemView = findViewById<AppCompatTextView?>(ViewIds.replayContent)
        itemView?.text = comment.replyPreview
        itemView?.apply {
            movementMethod = replayMovementMethod
        }
    }

    // The framework calls onFinishInflate only after XML inflation, so these handlers exist only
    // when the view is created from a layout file.
    override fun onFinishInflate() {
        super.onFinishInflate()
        commentMovementMethod.setListener(object : SpanClickListener {
            override fun onSpanClick(text: String, type: Int): Boolean {
                // Span types: 0 is a mention, 1 opens a search for the span text, and 100 is the
                // comment body. Any other type, or a mention without a uid, falls through to
                // return false.
                when (type) {
                    // @ mention
                    0 -> {
                        commentVo?.run {
                            // The mention is found by using the clicked span text as the key into
                            // mentions.
                            val uid = mentions?.get(text)?.uid
                            uid?.let {
                                ContactsInfoActivity.launch(
                                    context, it, RelationshipRepository.SourceType.MOMENTS
                                )
                                return true
                            }
                        }
                    }

                    1 -> {
                        MomentSearchActivity.start(context, text)
                        return true
                    }

                    // comment body
                    100 -> {
                        commentVo?.run {
                            CommentDetailActivity.start(context, momentId, id)
                            return true
                        }
                    }
                }
                return false
            }
        })
        replayMovementMethod.setListener(object : SpanClickListener {
            override fun onSpanClick(text: String, type: Int): Boolean {
                // Every type returns true here. Type 0 opens the reply dialog for this comment no
                // matter which span text was clicked.
                when (type) {
                    0 -> {
                        commentVo?.let {
                            // For tmmId "abc" this gives the tag "@abc ", with a trailing space,
                            // and the hint "replay:@abc".
                            val mentionTag = "@${it.tmmId} "
                            val hint = "replay:@${it.tmmId}"
                            val fragment = CommentDialogFragment.newInstance(
                                it.momentId, it.id, mentionTag, hint, it.position
                            )
                            fragment.show(
                                (context as AppCompatActivity).supportFragmentManager,
                                "CommentDialogFragment"
                            )
                        }
                    }

                    1 -> {
                        MomentSearchActivity.start(context, text)
                    }

                    100 -> {
                        commentVo?.run {
                            CommentDetailActivity.start(context, momentId, id)
                        }
                    }
                }
                return true
            }
        })

        val itemView = findViewById<AppCompatTextView?>(ViewIds.commentContent)
        itemView?.apply {
            movementMethod = commentMovementMethod
        }

        //长按复制
        findViewById<AppCompatTextView>(ViewIds.commentContent)?.setOnLongClickListener { v ->
            val popup = PopupMenu(context, v, Gravity.END)
            // The popup is anchored to the comment text at Gravity.END. Any item click returns
            // true, but only the copy item does anything.
            popup.menuInflater.inflate(R.menu.menu_moment_content, popup.menu)

            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (item.itemId == R.id.moment_content_copy) {
                        // The text is read when the item is clicked, so the copy holds whatever
                        // setComment bound most recently.
                        val text = findViewById<AppCompatTextView>(ViewIds.commentContent).text
                        DeviceUtils.copyToClipboard(context.applicationContext, text.toString())
                        ToastHelper.showToastText(context.getString(R.string.operate_success))
                    }
                    return true
                }
            })
            popup.show()
            // Returning true consumes the long press so no ordinary click follows it.
            return@setOnLongClickListener true
        }

        findViewById<AppCompatImageView>(ViewIds.commentAvatar)?.setOnClickListener(
            ThrottledContactClickListener(500, this)
        )
    }

    // Ignores clicks that come within interval ms of the last accepted click; an interval of 0
    // turns throttling off. With interval 500 and an accepted click at 1000 ms, a click at 1300 is
    // dropped and one at 1500 is accepted, because 500 is not less than 500. It uses
    // elapsedRealtime, so wall-clock changes have no effect.
    private class ThrottledContactClickListener(
        private val interval: Long, private val commentView: CommentView
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                commentView.commentVo?.let {
                    ContactsInfoActivity.launch(commentView.context, it.uid, it.sourceType)
                }
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return

            commentView.commentVo?.let {
                ContactsInfoActivity.launch(commentView.context, it.uid, it.sourceType)
            }

            // The time is recorded even when no comment is bound.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    // Uses the same throttle rule but holds the comment given at construction and sends that
    // comment's id.
    private class ThrottledThumbUpClickListener(
        private val interval: Long,
        private val commentView: CommentView,
        private val comment: CommentVo
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                commentView.requestCommentThumbUp(comment.id, v)
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            commentView.requestCommentThumbUp(comment.id, v)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    // Must run on the main thread because it touches views. Each call replaces the stored comment
    // and rebinds every field, so a recycled view shows only the latest comment.
    fun setComment(comment: CommentVo) {
        commentVo = comment

        findViewById<AppCompatImageView?>(ViewIds.commentAvatar)?.let {
            it.loadAvatar(comment.userAvatar)
        }

        findViewById<AppCompatTextView>(ViewIds.userName)?.text = comment.userName
        findViewById<AppCompatTextView>(ViewIds.commentContent)?.text = comment.content
        findViewById<AppCompatTextView>(ViewIds.commentTime)?.text = comment.time
        findViewById<AppCompatTextView>(ViewIds.likeCount)?.text = comment.likeCount.toString()

        // Restores the selected state from isLiked so the once-only guard in requestCommentThumbUp
        // matches the comment now bound.
        findViewById<AppCompatTextView?>(ViewIds.likeCount)?.isSelected = comment.isLiked
        // A new listener is made on every bind, so its throttle timer starts again with each
        // comment.
        findViewById<AppCompatTextView?>(ViewIds.likeCount)?.setOnClickListener(
            ThrottledThumbUpClickListener(500, this, comment)
        )

        if (comment.tag != 0) {
            // The tag is used directly as an ARGB color int.
            setBackgroundColor(comment.tag)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }

        if (!comment.showHeader) {
            findViewById<View?>(ViewIds.headerView)?.setGone()
        } else {
            findViewById<View?>(ViewIds.headerView)?.setVisible()
        }

        if (comment.showFooter) {
            findViewById<AppCompatImageView?>(ViewIds.footerIcon)?.setVisible()
        } else {
            findViewById<AppCompatImageView?>(ViewIds.footerIcon)?.setGone()
        }
    }
}
