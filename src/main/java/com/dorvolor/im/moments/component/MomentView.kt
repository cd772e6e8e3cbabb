/*
 * Shows one moments feed entry as a vertical view: it inflates a base layout plus up to three
 * optional slot layouts picked by XML attributes, then fills in text, counts, translation state,
 * media and click handlers from a MomentItem. setMomentVo stores the item and runs the content,
 * user and operate binders, then dispatches on itemType to at most one media binder. An outside
 * holder can also call the public bind methods one by one. The stored momentVo is shared state:
 * the like handler and both span tap listeners read it, so it must be set, through setMomentVo or
 * setMoment, to the item that was bound. Each click handler is a small debounced listener that
 * drops taps arriving within its delay of the last accepted one, then opens a screen or dialog or
 * sends a like.
 */
package com.dorvolor.im.moments.component

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dorvolor.api.entity.moments.MediaEntity
import net.jalvovia.HttpClient
import com.dorvolor.api.repository.MomentRepository
import com.dorvolor.api.repository.RelationshipRepository
import app.api.service.MomentsApi
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import app.ui.ext.loadAvatar
import app.ui.ext.loadCoverSized
import app.ui.ext.loadVideoCover
import app.ui.ext.loadVideoCoverFromMedia
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.media.GridListener
import app.media.MediaImageAdapter
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.list.MomentAdOperateDialogFragment
import com.dorvolor.im.moments.list.MomentOperateDialogFragment
import com.dorvolor.im.moments.list.index.MomentSearchActivity
import app.moments.ui.holder.MomentItem
import com.dorvolor.im.moments.post.PostForwardActivity
import app.device.orientation.ProxyManager
import app.player.manager.PlayerFactory
import com.dorvolor.im.style.widget.box.ImageBoxLayout
import app.utils.ToastHelper
import app.text.tag.TimedSpanMovementMethod
import com.dorvolor.im.widget.LoadingView
import com.dorvolor.im.widget.NumberTextView
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most bind methods look views up with findViewById on each call and skip missing ones through
 * safe calls, so one class can serve several slot layouts that hold different view ids.
 */
class MomentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Item last passed to setMomentVo or setMoment. thumbUp and the span tap listeners read this
     * field, not the item passed to the individual bind calls.
     */
    private var momentVo: MomentItem? = null

    /**
     * Created on the first like in thumbUp and reused for later likes from this view.
     */
    private var mMomentRepository: MomentRepository? = null

    /**
     * Receives onItemSelected(0, agreeNum) after a like request succeeds; when it is null, nobody
     * is told.
     */
    private var mOperateListener: GridListener? = null

    /**
     * Created on first use by bindMomentImage or bindForwardImage with minVideoWidth, then shared
     * by both image boxes.
     */
    private var mImageLoader: MediaImageAdapter? = null
    /**
     * Two separate movement methods let span taps in the moment's own text resolve against
     * momentVo, while taps in forwarded text resolve against momentVo.reports; their listeners are
     * attached in onFinishInflate.
     */
    private val contentInstance = TimedSpanMovementMethod()
    private val parentContentInstance = TimedSpanMovementMethod()
    /**
     * This is d0.getScreenWidth() minus dp_40. The same three bounds go to every getDisplayWidth and
     * getDisplayHeight call.
     */
    private val maxVideoWidth: Int = ScreenUtils.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.dp_40)
    /**
     * The screen width is read once at construction, so a later rotation does not change
     * maxVideoWidth for this instance.
     */
    private val minVideoWidth = resources.getDimensionPixelSize(R.dimen.video_min_width)
    private val maxVideoHeight = resources.getDimensionPixelSize(R.dimen.video_min_height)

    /**
     * Resource ids of optional layouts inflated into the userLayout, momentExtLayout and
     * operateLayout frames; 0 means the attribute was absent and that frame stays empty.
     */
    private var mUserLayout: Int = 0
    private var mExtLayout: Int = 0
    private var mOperateLayout: Int = 0

    init {
        val inflater = LayoutInflater.from(context)
        // The base layout must be inflated first, because the slot frames found below live inside
        // it.
        inflater.inflate(R.layout.widget_moment_layout, this, true)

        context.obtainStyledAttributes(attrs, R.styleable.MomentView).run {
            try {
                // Attributes are read by index from the MomentView styleable array: index 2 fills
                // the user slot, 0 the ext slot and 1 the operate slot.
                mUserLayout = getResourceId(2, 0)
                mExtLayout = getResourceId(0, 0)
                mOperateLayout = getResourceId(1, 0)

                if (mUserLayout != 0) {
                    inflater.inflate(mUserLayout, findViewById<FrameLayout>(R.id.userLayout), true)
                }
                if (mExtLayout != 0) {
                    inflater.inflate(mExtLayout, findViewById<FrameLayout>(R.id.momentExtLayout), true)
                }
                if (mOperateLayout != 0) {
                    inflater.inflate(mOperateLayout, findViewById<FrameLayout>(R.id.operateLayout), true)
                }
            } finally {
                // Runs even if a slot inflation throws, so the TypedArray is always returned.
                recycle()
            }
        }
    }

    /**
     * 绑定朋友圈待转发内容数据
     */
    fun bindForwardContent(moment: MomentItem) {
        // Everything in this block reads the forwarded item in reports; when reports is null
        // nothing here is touched, and only the movement method at the end is applied.
        moment.reports?.run {
            // 内容
            findViewById<MomentTextDisplayView>(R.id.forwardTextView)?.text = content

            // 转播数量
            findViewById<NumberTextView>(R.id.forwardRepostNum2)?.text = forwardNumText

            // 评论数量
            findViewById<NumberTextView>(R.id.forwardCommentNum2)?.text = commentNumText

            // 点赞数量
            findViewById<NumberTextView>(R.id.forwardLikeNum2)?.text = agreeNumText

            // 是否开启翻译
            if (isHighlighted) {
                // 是否存在翻译内容
                if (extra.isNotEmpty()) {
                    // 设置翻译内容
                    findViewById<AppCompatTextView>(R.id.translateText)?.text = extra
                    findViewById<LoadingView>(R.id.translateLoading)?.setGone()
                    findViewById<AppCompatTextView>(R.id.translateText)?.setVisible()
                    findViewById<AppCompatTextView>(R.id.translateTag)?.setVisible()
                } else {
                    // 展示翻译中提示
                    findViewById<LoadingView>(R.id.translateLoading)?.setVisible()
                    findViewById<AppCompatTextView>(R.id.translateText)?.setGone()
                    findViewById<AppCompatTextView>(R.id.translateTag)?.setGone()
                }
                findViewById<LinearLayoutCompat>(R.id.forwardTranslateLayout)?.setVisible()
            } else {
                findViewById<LinearLayoutCompat>(R.id.forwardTranslateLayout)?.setGone()
            }
            // Here this is the forwarded item, so the click checks its overdue flag and opens the
            // detail by its id, with a 500 ms debounce.
            findViewById<FrameLayout>(R.id.momentExtLayout)?.setOnClickListener(ForwardDetailClickListener(500L, this, this@MomentView))
        }

        // Attaches the forwarded-text movement method even when reports is null.
        findViewById<MomentTextDisplayView>(R.id.forwardTextView)?.apply { setParentContentInstance(this) }
    }

    /**
     * 绑定待转发图片数据
     *
     * 当前朋友圈为转发当前的朋友圈，前朋友圈为待转发内容
     */
    fun bindForwardImage(moment: MomentItem) {
        val forwardImage = findViewById<ImageBoxLayout>(R.id.forwardImage)

        if (mImageLoader == null) {
            mImageLoader = MediaImageAdapter(minVideoWidth)
        }
        forwardImage?.setImageLoader(mImageLoader!!)

        moment.reports?.run {
            // The image box gets a new list built by toList, so later changes to mediaList do not
            // reach it.
            mediaList?.apply { forwardImage?.setImageList(this.toList()) }
        }
    }

    /**
     * 绑定待转发视频内容
     */
    fun bindForwardVideo(moment: MomentItem) {
        moment.reports?.run {
            // Only the first media entry is used; a null or empty list leaves the card size and
            // cover unchanged.
            mediaList?.takeIf { it.isNotEmpty() }
                ?.get(0)
                ?.run {
                    findViewById<CardView>(R.id.forwardVideoCard)?.run {
                        // getDisplayWidth and getDisplayHeight are called on the media entry, the
                        // receiver of run, so the entry decides the card size from the three
                        // bounds.
                        layoutParams?.width = getDisplayWidth(maxVideoWidth, minVideoWidth, maxVideoHeight)
                        layoutParams?.height = getDisplayHeight(maxVideoWidth, minVideoWidth, maxVideoHeight)
                    }

                    // Clears any views left in the container before the cover is loaded.
                    findViewById<FrameLayout>(R.id.forwardImageContainer)?.removeAllViews()

                    // 加载视频封面
                    findViewById<AppCompatImageView>(R.id.forwardCover)?.loadVideoCover(url ?: "")
                }
        }
    }

    /**
     * 绑定朋友圈广告图片
     */
    fun bindMomentAdImage(moment: MomentItem) {
        // 加载图片
        if (moment.mediaList.isNullOrEmpty()) {
            // For a null or empty list the image load is skipped, and adImage keeps whatever it
            // showed before.
            return
        }
        moment.mediaList?.get(0)?.url?.let {
            findViewById<AppCompatImageView>(R.id.adImage)?.loadCoverSized(it)
        }
    }

    /**
     * 绑定朋友圈内容数据
     */
    fun bindMomentContent(moment: MomentItem) {
        var bindContent = false
        // Only an overdue item or a non-null empty string skips this branch; null content still
        // enters it, because null?.isEmpty() != true evaluates to true.
        if (!moment.isOverdue && moment.content?.isEmpty() != true) {
            bindContent = true

            // 设置内容
            findViewById<MomentTextDisplayView>(R.id.momentContent).apply {
                // Attaching the own-content movement method sends span taps to the listener set in
                // onFinishInflate, which reads momentVo.
                setContentInstance(this)
            }
            findViewById<MomentTextDisplayView>(R.id.momentContent).text = moment.content
            findViewById<MomentTextDisplayView>(R.id.momentContent).setVisible()

            // 是否开启翻译
            if (moment.isHighlighted) {
                // 是否存在翻译内容
                if (moment.extra.isNotEmpty()) {
                    // 设置翻译内容
                    findViewById<AppCompatTextView>(R.id.tvMomentTranslate).text = moment.extra
                    findViewById<LoadingView>(R.id.vTranslateLoading).setGone()
                    findViewById<AppCompatTextView>(R.id.tvMomentTranslate).setVisible()
                    findViewById<AppCompatTextView>(R.id.tvTranslateTag).setVisible()
                } else {
                    // 展示翻译中提示
                    findViewById<LoadingView>(R.id.vTranslateLoading).setVisible()
                    findViewById<AppCompatTextView>(R.id.tvMomentTranslate).setGone()
                    findViewById<AppCompatTextView>(R.id.tvTranslateTag).setGone()
                }
                findViewById<LinearLayoutCompat>(R.id.momentTranslateLayout).setVisible()
            } else {
                findViewById<LinearLayoutCompat>(R.id.momentTranslateLayout).setGone()
            }
        }

        // Hiding both views here covers overdue items and empty content, so a recycled view does
        // not keep the previous item's text or translation.
        if (!bindContent) {
            findViewById<MomentTextDisplayView>(R.id.momentContent).setGone()
            findViewById<LinearLayoutCompat>(R.id.momentTranslateLayout).setGone()
        }

        // 绑定地址
        if (!moment.isOverdue && !TextUtils.isEmpty(moment.address)) {
            // An overdue item hides the location even when it has an address.
            findViewById<AppCompatTextView>(R.id.momentLocation).text = moment.address
            findViewById<AppCompatTextView>(R.id.momentLocation).setVisible()
        } else {
            findViewById<AppCompatTextView>(R.id.momentLocation).setGone()
        }
    }

    /**
     * 绑定朋友圈图片数据
     */
    fun bindMomentImage(moment: MomentItem) {
        if (mImageLoader == null) {
            mImageLoader = MediaImageAdapter(minVideoWidth)
        }

        val momentImage = findViewById<ImageBoxLayout>(R.id.momentImage)
        momentImage?.setImageLoader(mImageLoader!!)

        moment.mediaList?.apply { momentImage?.setImageList(this.toList()) }
    }

    /**
     * 绑定操作布局数据
     */
    fun bindMomentOperateLayout(moment: MomentItem, commentEnable: Boolean = true) {
        // Overdue items show zero for all three counts, whatever values they hold.
        if (moment.isOverdue) {
            // 转播数量
            findViewById<NumberTextView>(R.id.repostNum)?.text = "0"
            // 评论数量
            findViewById<NumberTextView>(R.id.commentNum)?.text = "0"
            // 点赞数量
            findViewById<NumberTextView>(R.id.likeNum)?.text = "0"
        } else {
            // 转播数量
            findViewById<NumberTextView>(R.id.repostNum)?.text = moment.forwardNumText
            // 评论数量
            findViewById<NumberTextView>(R.id.commentNum)?.text = moment.commentNumText
            // 点赞数量
            findViewById<NumberTextView>(R.id.likeNum)?.text = moment.agreeNumText
        }
        // The selected state of likeNum mirrors isAgreed, and thumbUp checks the same state to
        // ignore repeat likes.
        findViewById<NumberTextView>(R.id.likeNum)?.isSelected = moment.isAgreed

        // 转发
        findViewById<NumberTextView>(R.id.repostNum)?.setOnClickListener(ForwardClickListener(500L, this, moment.isOverdue, moment))

        // 评论
        if (commentEnable) {
            // When commentEnable is false no listener is attached here, so a listener set earlier
            // on the same view stays in place; setMomentVo passes false.
            findViewById<NumberTextView>(R.id.commentNum)?.setOnClickListener(CommentClickListener(500L, this, moment))
        }

        // 点赞
        findViewById<NumberTextView>(R.id.likeNum)?.setOnClickListener(ThumbUpClickListener(500L, this, moment.isOverdue, moment))

        // 更多操作
        findViewById<AppCompatImageView>(R.id.moreButton)?.setOnClickListener(OperateClickListener(500L, this, moment))

        // 是否是广告,如果是广告则隐藏转播按钮
        if (moment.isAd) {
            // Ads hide the repost count, but its forward listener is still attached above.
            findViewById<NumberTextView>(R.id.repostNum)?.setGone()
        } else {
            findViewById<NumberTextView>(R.id.repostNum)?.setVisible()
        }
    }

    /**
     * 绑定朋友圈用户布局数据
     */
    fun bindMomentUserLayout(moment: MomentItem) {
        // userDesc is filled with the time string.
        findViewById<AppCompatImageView>(R.id.userAvatar)?.loadAvatar(moment.userAvatar)
        findViewById<AppCompatTextView>(R.id.userName)?.text = moment.userName
        findViewById<AppCompatTextView>(R.id.userDesc)?.text = moment.time

        // 用户头像点击
        findViewById<AppCompatImageView>(R.id.userAvatar)?.setOnClickListener(UserClickListener(500L, this, moment))

        // 更多操作
        findViewById<AppCompatTextView>(R.id.followButton)?.setOnClickListener(AdOperateClickListener(500L, this, moment))

        // 是否是广告,如果是广告则显示操作按钮
        if (moment.isAd) {
            // The follow button opens the ad operation dialog and is only shown for ads, though
            // its listener is attached for every item.
            findViewById<AppCompatTextView>(R.id.followButton)?.setVisible()
        } else {
            findViewById<AppCompatTextView>(R.id.followButton)?.setGone()
        }
    }

    /**
     * 绑定朋友圈视频
     */
    fun bindMomentVideo(moment: MomentItem) {
        moment.mediaList?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.run {
                findViewById<CardView>(R.id.cardVideoCard)?.run {
                    layoutParams?.width = getDisplayWidth(maxVideoWidth, minVideoWidth, maxVideoHeight)
                    layoutParams?.height = getDisplayHeight(maxVideoWidth, minVideoWidth, maxVideoHeight)
                }

                findViewById<FrameLayout>(R.id.videoContainer)?.removeAllViews()

                // 加载视频封面
                findViewById<AppCompatImageView>(R.id.videoCover)?.loadVideoCover(url ?: "")
            }
    }

    /**
     * 绑定我的朋友圈中的转发内容
     */
    fun bindMyMomentForward(moment: MomentItem) {
        moment.reports?.run {
            // 有媒体时取第一张作为封面,否则使用头像
            val cover = if (mediaList.isNullOrEmpty()) {
                userAvatar
            } else {
                mediaList?.get(0)?.url ?: userAvatar
            }
            findViewById<AppCompatImageView>(R.id.forwardMomentCover).loadCoverSized(cover)
            findViewById<AppCompatTextView>(R.id.forwardMomentTitle).text = "@" + userName
            findViewById<AppCompatTextView>(R.id.forwardMomentContent).text = content
        }
    }

    /**
     * 绑定我的朋友圈视频
     */
    fun bindMyMomentVideo(moment: MomentItem) {
        // Only the first media entry is used; with no media, the cover and play listener from an
        // earlier bind remain.
        moment.mediaList?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.let { entity ->
                findViewById<AppCompatImageView>(R.id.myMomentVideoCover)?.loadVideoCoverFromMedia(entity)
                // The play button opens the entry's url in VideoPlayActivity with a 500 ms
                // debounce; a null url does nothing.
                findViewById<AppCompatImageView>(R.id.myMomentVideoPlay)?.setOnClickListener(VideoClickListener(500L, entity, this))
            }
    }

    /**
     * 绑定朋友圈视频
     */
    private fun bindMomentDetailVideo(moment: MomentItem) {
        // Unlike bindMomentVideo, this sets up the player in place and starts playing as soon as
        // the item is bound.
        moment.mediaList?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.run {
                findViewById<CardView>(R.id.videoCard)?.run {
                    layoutParams?.width = getDisplayWidth(maxVideoWidth, minVideoWidth, maxVideoHeight)
                    layoutParams?.height = getDisplayHeight(maxVideoWidth, minVideoWidth, maxVideoHeight)
                }

                findViewById<BaseVideoView>(R.id.videoView)?.apply {
                    setReceiverGroup(PlayerFactory.getInstance().createDefaultGroup(this@MomentView.context))
                    // The url goes through ProxyManager.getProxyUrl before playback, whereas
                    // bindDetailForwardVideo plays the raw url.
                    setDataSource(DataSource(ProxyManager.getProxyUrl(url)))
                    setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT)
                    updateRender()
                    start()
                }
            }
    }

    /**
     * 绑定待转发视频内容
     */
    private fun bindDetailForwardVideo(moment: MomentItem) {
        // All fields below come from the forwarded item in reports; when reports is null the view
        // is left as it was.
        moment.reports?.run {
            // 内容
            findViewById<MomentTextDisplayView>(R.id.forwardContent)?.text = content

            // 转播数量
            findViewById<NumberTextView>(R.id.forwardRepostNum)?.text = forwardNumText

            // 评论数量
            findViewById<NumberTextView>(R.id.forwardCommentNum)?.text = commentNumText

            // 点赞数量
            findViewById<NumberTextView>(R.id.forwardLikeNum)?.text = agreeNumText

            findViewById<MomentTextDisplayView>(R.id.forwardContent)?.apply {
                setParentContentInstance(this)
            }
            // 点击事件
            findViewById<FrameLayout>(R.id.momentExtLayout).setOnClickListener(DetailClickListener(500L, this, this@MomentView))

            // 视频内容
            mediaList?.takeIf { it.isNotEmpty() }
                ?.get(0)
                ?.run {
                    // Width and height are set through two lookups of the same card, which ends
                    // the same as setting both at once.
                    findViewById<CardView>(R.id.detailVideoCard)?.run {
                        layoutParams?.width = getDisplayWidth(maxVideoWidth, minVideoWidth, maxVideoHeight)
                    }
                    findViewById<CardView>(R.id.detailVideoCard)?.run {
                        layoutParams?.height = getDisplayHeight(maxVideoWidth, minVideoWidth, maxVideoHeight)
                    }

                    findViewById<BaseVideoView>(R.id.detailVideo)?.apply {
                        setReceiverGroup(PlayerFactory.getInstance().createDefaultGroup(this@MomentView.context))
                        // A null url becomes an empty data source rather than skipping playback.
                        setDataSource(DataSource(url ?: ""))
                        setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT)
                        updateRender()
                        start()
                    }
                }
        }
    }

    /**
     * The listener is kept for later likes; passing null stops notifications.
     */
    fun setMomentOperateListener(listener: GridListener?) {
        mOperateListener = listener
    }

    /**
     * Full bind for one item. The three common binders run in order, then itemType picks at most
     * one media binder; any other type binds no media.
     */
    fun setMomentVo(moment: MomentItem) {
        momentVo = moment

        // 绑定内容数据
        bindMomentContent(moment)

        // 绑定用户数据
        bindMomentUserLayout(moment)

        // 绑定操作数据
        bindMomentOperateLayout(moment, false)

        // 绑定当前朋友圈类型对应的图片视频数据
        when (moment.itemType) {
            // Types 100 and 101 bind the forwarded text, and 101 also binds its images; 102 binds
            // the forwarded counts and starts its video.
            1 -> bindMomentImage(moment)
            2 -> bindMomentDetailVideo(moment)
            3 -> bindMomentAdImage(moment)
            100 -> bindForwardContent(moment)
            101 -> {
                bindForwardContent(moment)
                bindForwardImage(moment)
            }
            102 -> bindDetailForwardVideo(moment)
        }
    }

    /**
     * Debounced tap set on momentExtLayout by bindDetailForwardVideo. It holds the forwarded item
     * and opens that item's detail unless it is overdue.
     */
    private class DetailClickListener(
        val delay: Long,
        val moment: MomentItem,
        val view: MomentView
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                // Worked example with delay 500: a tap at 10000 ms opens and stores 10000; a tap
                // at 10300 is dropped because 300 < 500; a tap at 10600 opens again. Starting
                // lastClickTime at 0 lets the first tap through once the device has been up longer
                // than the delay.
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                // The time is taken after open(), so a slow open pushes the window later.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            if (moment.isOverdue) {
                ToastHelper.showToastText(view.context.getString(R.string.moments_forward_expired_content))
            } else {
                // Expects the view's context to be an Activity.
                val context = view.context as Activity
                MomentsDetailActivity.launch(context, moment.id)
            }
        }
    }

    /**
     * Behaves the same as DetailClickListener; bindForwardContent attaches this one to
     * momentExtLayout.
     */
    private class ForwardDetailClickListener(
        val delay: Long,
        val moment: MomentItem,
        val view: MomentView
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            if (moment.isOverdue) {
                ToastHelper.showToastText(view.context.getString(R.string.moments_forward_expired_content))
            } else {
                val context = view.context as Activity
                MomentsDetailActivity.launch(context, moment.id)
            }
        }
    }

    private class ForwardClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val isOverdue: Boolean,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        /**
         * An overdue item ignores the tap without any message.
         */
        private fun open() {
            if (!isOverdue) {
                val context = view.context as Activity
                PostForwardActivity.launch(context, moment)
            }
        }
    }


    /**
     * Opens the moment detail for commenting, with no overdue check.
     */
    private class CommentClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            val context = view.context as Activity
            MomentsDetailActivity.launch(context, moment.id)
        }
    }

    /**
     * The debounce window restarts even when the item is overdue and nothing happens.
     */
    private class ThumbUpClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val isOverdue: Boolean,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                // Passes the tapped view so thumbUp can read and set its selected state.
                if (!isOverdue) {
                    view.thumbUp(moment.id, v)
                }
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                if (!isOverdue) {
                    view.thumbUp(moment.id, v)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    private class OperateClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        /**
         * The dialog is shown on the activity's supportFragmentManager, tagged with the dialog
         * class name.
         */
        private fun open() {
            if (view.context is Activity) {
                val operateDialog = MomentOperateDialogFragment.newInstance(moment)
                val context = view.context as AppCompatActivity
                operateDialog.show(context.supportFragmentManager, MomentOperateDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Shows the ad operation dialog only when hosted by an AppCompatActivity; otherwise the tap
     * does nothing.
     */
    private class AdOperateClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            if (view.context is AppCompatActivity) {
                val operateDialog = MomentAdOperateDialogFragment.newInstance(moment)
                val context = view.context as AppCompatActivity
                operateDialog.show(context.supportFragmentManager, MomentAdOperateDialogFragment::class.java.name)
            }
        }
    }

    private class UserClickListener(
        private val delay: Long,
        private val view: MomentView,
        private val moment: MomentItem
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            // Opens the author's contact info with the MOMENTS source type; any context is
            // accepted here.
            ContactsInfoActivity.launch(view.context, moment.userId, RelationshipRepository.SourceType.MOMENTS)
        }
    }

    /**
     * Likes are optimistic: the view and momentVo change at once, and only then is the request
     * sent.
     */
    private fun thumbUp(id: String, v: View) {
        // 若当前已点赞则不处理,用户不能取消点赞
        if (v.isSelected) return

        // Selecting first makes repeated taps return at the guard above, even before the request
        // finishes.
        v.isSelected = true

        if (v is AppCompatTextView) {
            momentVo?.run {
                // The count is raised on momentVo, not on the item the listener was built with.
                // For example, agreeNum 4 becomes 5, and the view then shows that item's
                // agreeNumText.
                agreeNum++
                v.text = this.agreeNumText
                isAgreed = true
            }
        }

        // 朋友圈点赞
        if (mMomentRepository == null) {
            // The repository is built from the MomentsApi service of HttpClient.instance the first
            // time a like is sent from this view.
            mMomentRepository = MomentRepository(HttpClient.instance.create(MomentsApi::class.java))
        }

        val context = context
        // The request only runs when the view is hosted by an AppCompatActivity. The coroutine is
        // tied to that activity's lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        if (context is AppCompatActivity) {
            context.lifecycleScope.launch {
                // The network call runs on the IO dispatcher, and the response is handled back on
                // the scope's main dispatcher.
                val response = withContext(Dispatchers.IO) {
                    mMomentRepository?.thumbUp(id)
                }

                // Only a successful response notifies the listener; otherwise the local count and
                // selected state stay as set above.
                response?.takeIf { it.isSuccessful }
                    ?.run {
                        // Reads the count already raised above, so a like that took the count from
                        // 4 to 5 reports 5.
                        val agreeNum = momentVo?.agreeNum ?: 0
                        mOperateListener?.onItemSelected(0, agreeNum)
                    }
            }
        }
    }

    /**
     * Writes the plain number, not the formatted count text used by bindMomentOperateLayout.
     */
    fun updateRePostNumber(number: Int) {
        findViewById<NumberTextView>(R.id.repostNum)?.text = number.toString()
    }

    fun updateCommentNumber(number: Int) {
        findViewById<NumberTextView>(R.id.commentNum)?.text = number.toString()
    }

    /**
     * Debounced play handler for one media entry.
     */
    private class VideoClickListener(private val delay: Long, private val entity: MediaEntity, private val view: MomentView) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                open()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                open()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private fun open() {
            entity.url?.apply {
                VideoPlayActivity.start(view.context, this)
            }
        }
    }

    /**
     *  内容设置movement
     */
    private fun setContentInstance(view: AppCompatTextView) {
        // Shared method instance: every text view given it routes span taps to the same listener.
        view.movementMethod = contentInstance
    }

    private fun setParentContentInstance(view: AppCompatTextView) {
        view.movementMethod = parentContentInstance
    }

    /**
     * Android calls this after inflating the view from XML. The tap listeners are attached only on
     * that path, and the orientation is forced to vertical.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = LinearLayoutCompat.VERTICAL

        // 设置接口监听器
        contentInstance.setListener(object : TimedSpanMovementMethod.TapListener {
            // Returns true only for taps it reports as handled; for a tag the search screen opens,
            // but false is still returned.
            override fun onSpanClick(value: String, type: Int): Boolean {
                when (type) {
                    // @UID
                    0 -> {
                        // A mention is looked up by the tapped value in momentVo.mentions; an
                        // unknown value falls through to false.
                        momentVo?.mentions?.get(value)?.uid?.let {
                            ContactsInfoActivity.launch(context, it, RelationshipRepository.SourceType.MOMENTS)
                            return true
                        }
                    }
                    // #QUERY
                    1 -> {
                        MomentSearchActivity.start(context, value)
                    }
                    // video URL
                    2 -> {
                        // Returns true once a first media entry exists, even if its url is null
                        // and nothing plays.
                        momentVo?.mediaList?.takeIf { it.isNotEmpty() }
                            ?.get(0)
                            ?.let { media ->
                                media.url?.run {
                                    VideoPlayActivity.start(context, this)
                                }
                                return true
                            }
                    }
                }
                return false
            }

        })
        // Taps in forwarded text look everything up on momentVo.reports and are always reported as
        // handled, even when nothing matches or reports is null.
        parentContentInstance.setListener(object : TimedSpanMovementMethod.TapListener {
            override fun onSpanClick(value: String, type: Int): Boolean {
                momentVo?.reports?.apply {
                    when (type) {
                        // @UID
                        0 -> {
                            mentions?.get(value)?.uid?.apply {
                                ContactsInfoActivity.launch(context, this, RelationshipRepository.SourceType.MOMENTS)
                            }
                        }
                        // #QUERY
                        1 -> {
                            MomentSearchActivity.start(context, value)
                        }
                        // video URL
                        2 -> {
                            mediaList?.takeIf { it.isNotEmpty() }
                                ?.get(0)
                                ?.url?.run {
                                    VideoPlayActivity.start(context, this)
                                }
                        }
                    }
                }

                return true
            }
        })
    }

    /**
     * Stores the item without binding any views. Callers using the individual bind methods call
     * this so thumbUp and span taps see the same item.
     */
    fun setMoment(moment: MomentItem) {
        this.momentVo = moment
    }
}
