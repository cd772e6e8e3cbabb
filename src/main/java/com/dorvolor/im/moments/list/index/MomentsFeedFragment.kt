/*
 * Drives a paged, pull-to-refresh list of moments that subclasses specialise by feed type, with
 * one row delegate per moment kind registered in a multi-type adapter. Pages come from the
 * activity-scoped MomentsViewModel through loadMoments, which shares the CounterState paging
 * object with the load-more hook and switches MultiStatusLayout between content, empty and error.
 * Scrolling drives the single shared ListPlayer: when scrolling stops, the first visible video
 * container inside an on-screen band starts playing, and the playing row is stopped once its
 * midpoint leaves that band. Edits reported by the detail screen reach the view model's operateVo,
 * whose observer removes or updates the matching row. Long-pressing moment text opens a popup to
 * copy it or to show, hide or fetch a translation.
 */
package com.dorvolor.im.moments.list.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ApiResult
import app.crypto.CounterState
import app.shared.core.moments.media.player.ListPlayer
import app.device.orientation.ProxyManager
import app.moments.ui.holder.ForwardContentHolder
import app.moments.ui.holder.ForwardContentImageHolder
import app.moments.ui.holder.ForwardTextHolder
import app.moments.ui.holder.ForwardVideoHolder
import app.moments.ui.holder.MomentAdImageHolder
import app.moments.ui.holder.MomentImageHolder
import app.moments.ui.holder.MomentItem
import app.moments.ui.holder.MomentVideoHolder
import app.moments.ui.holder.PlaceholderMomentHolder
import app.moments.ui.holder.PlainMomentHolder
import app.moments.ui.holder.TextOnlyMomentHolder
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.observeWithFragment
import app.ui.ext.setupLoadMore
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.util.DeviceUtils

import com.kk.taurus.playerbase.entity.DataSource
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.vm.TranslateViewModel
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.dorvolor.im.widget.MultiStatusLayout

import com.blankj.utilcode.util.ScreenUtils

import kotlinx.android.synthetic.main.fragment_moments_feed.*

import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup

import razerdp.basepopup.QuickPopupConfig

/**
 * Base fragment hosting the shared moments feed logic.
 */
abstract class MomentsFeedFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_moments_feed

    /**
     * Scoped to the host activity, so every feed fragment in it shares the same keyword and
     * operateVo LiveData and the same cached lists.
     */
    protected val activityViewModel: MomentsViewModel by activityViewModels()
    private val translateViewModel by viewModels<TranslateViewModel>()
    /**
     * Assigned in initView; anything that reads it must run after initView.
     */
    lateinit var adapter: MultiTypeAdapter

    /**
     * Reset on every refresh and in onDestroyView; enabled is set true when a request starts and
     * false when it returns, and this same object is handed to setupLoadMore.
     */
    private val paging = CounterState()
    /**
     * Passed unchanged as the sort argument of momentList; a subclass can change it before calling
     * loadMoments.
     */
    var sort: Int = 1
    /**
     * Passed to momentList with each request; filled from the KEYWORD argument and then from the
     * shared keyword LiveData.
     */
    var keyword: String = ""
    /**
     * Kept so onPause can dismiss a popup that is still open.
     */
    private var popup: QuickPopup? = null

    /**
     * Vertical screen band used by both autoplay and stop checks; the top is the dp_118 dimension
     * and the bottom is the screen height less the dp_56 dimension, both set in initView.
     */
    private var visibleTop: Int = 0
    private var visibleBottom: Int = 0

    /**
     * Adapter position of the video this fragment last started, or NO_POSITION; the scroll
     * listener checks the playing row only while this is non-negative.
     */
    private var playingPosition: Int = RecyclerView.NO_POSITION

    override fun initView() {
        visibleBottom = ScreenUtils.getScreenHeight() - resources.getDimensionPixelSize(R.dimen.dp_56)
        visibleTop = resources.getDimensionPixelSize(R.dimen.dp_118)
        // A long press on momentContent or forwardContent opens the operate popup; every other
        // event, long presses on other views included, opens the detail screen.
        val clickListener = ItemEventListener<MomentItem> { view, position, moments, isLongClick ->
            if (isLongClick && (view.id == R.id.momentContent || view.id == R.id.forwardContent)) {
                showOperatePopup(view, position, moments)
            } else {
                openMomentDetail(moments)
            }
        }
        val adapterBuilder = MultiTypeAdapter.Builder()
            .register(TextMomentsItem(R.layout.item_moments_text), clickListener)
            .register(ImageMomentsItem(R.layout.item_moments_image), clickListener)
            .register(VideoMomentsItem(R.layout.item_moments_video), clickListener)
            .register(AdImageMomentsItem(R.layout.item_moments_ad_image), clickListener)
            .register(ForwardTextItem(R.layout.item_moments_forward_text), clickListener)
            .register(ForwardImageItem(R.layout.item_moments_forward_image), clickListener)
            .register(ForwardVideoItem(R.layout.item_moments_forward_video), clickListener)
            .register(ExpiredItem(R.layout.item_moments_expired), clickListener)
            .register(ForwardDeletedItem(R.layout.item_moments_forward_delete), clickListener)
            .register(ForwardExpiredItem(R.layout.item_moments_forward_expired), clickListener)
        // Runs before build() so that any delegates a subclass registers are part of the adapter
        // that is built.
        configureAdapter(adapterBuilder)
        adapter = adapterBuilder.build()
        momentRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@MomentsFeedFragment.adapter
        }
        initRecyclerDivider()
        // Gets the argument 2 and the shared paging object; its callback loads the next page
        // without resetting paging.
        momentRecyclerView.setupLoadMore(
            2,
            paging
        ) {
            timber.log.Timber.d("===============onLoadMore===============")
            loadMoments(false)
        }

        // 添加滚动监听
        momentRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Autoplay is checked only when the list comes to rest, once per gesture instead
                // of on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时检查可见的视频
                    autoPlayVisibleVideo(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (playingPosition >= 0) {
                    // 检查当前正在播放的视频是否还在可见区域
                    pauseVideoOutOfView(recyclerView, dy != 0)
                }
            }
        })

        refreshLayout.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Playback stops before the rows are replaced, because the player is attached to a
                // container inside a row the refresh may rebind.
                ListPlayer.get().stopPlayback()
                loadMoments(true)
            }
        })

        multiStatusLayout.setMultiOperateListener(object :
            MultiStatusLayout.MultiOperateListener {
            override fun onOperate(position: Int) {
                // The retry action shows view 1 of the status layout and then reloads from the
                // first page.
                multiStatusLayout.setCurrentView(1)
                loadMoments(true)
            }
        })
    }

    /**
     * Empty by default; subclasses register extra row delegates on the builder here.
     */
    open fun configureAdapter(adapterBuilder: MultiTypeAdapter.Builder) {}

    /**
     * Default divider built from a themed color, 0 and the dp_16 size; subclasses may override it
     * to decorate the list differently.
     */
    open fun initRecyclerDivider() {
        momentRecyclerView.addLinearItemDecoration(
            androidx.core.content.ContextCompat.getColor(requireActivity, R.color.color_F8F9FB_080D1D),
            0,
            resources.getDimensionPixelSize(R.dimen.dp_16)
        )
    }

    /**
     * Walks the visible rows from first to last and starts the first video whose container lies
     * mostly inside the band, taking its media from the moment or from its forwarded moment.
     */
    private fun autoPlayVisibleVideo(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val first = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val last = layoutManager?.findLastVisibleItemPosition() ?: -1

        // Either end is -1 when there is no layout manager or no laid-out row, and then nothing is
        // searched.
        if (first == -1 || last == -1) {
            return
        }
        var videoView: FrameLayout? = null
        var targetView: View? = null
        var isForward = false
        // 遍历所有可见的 item，找到第一个处于可见区域的视频组件
        for (i in first..last) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            val video = holder?.itemView?.findViewById<FrameLayout>(R.id.momentVideoContainer)
            // A row with neither container leaves videoView null and is skipped; isForward
            // describes only the last row examined, which is the chosen row when the loop breaks.
            if (video == null) {
                // 检查转发的视频
                val forwardVideo = holder?.itemView?.findViewById<FrameLayout>(R.id.forwardVideoContainer)
                isForward = true
                videoView = forwardVideo
            } else {
                isForward = false
                videoView = video
            }
            // 检查视频是否在可见区域
            val container = videoView
            if (container != null) {
                val loc = IntArray(2)
                container.getLocationOnScreen(loc)
                val height = container.height
                val startLoc = loc[1]
                val endLoc = loc[1] + container.height
                // Up to half the container may stick out past either edge. For example, with
                // visibleTop 300 and height 400, a container whose top is at 150 passes the top
                // check because 150 > 300 - 200.
                if (startLoc > visibleTop - height / 2 && endLoc < visibleBottom + (height / 2)) {
                    // 视频在可见区域中，自动播放
                    targetView = holder?.itemView
                    break
                }
            }
        }
        // When no row qualifies targetView stays null and nothing plays, even though videoView may
        // still hold the last row's container.
        if (targetView != null && videoView != null) {
            // 获取视频资源路径
            val position = recyclerView.getChildAdapterPosition(targetView)
            // Forward rows play the first media of reports, other rows the first media of the item
            // itself; an empty or null media list plays nothing.
            val item = adapter.getItem(position) as MomentItem
            var videoMediaEntity =
                if (isForward) {
                    if (item.reports?.mediaList.isNullOrEmpty()) null else item.reports?.mediaList?.get(0)
                } else {
                    if (item.mediaList.isNullOrEmpty()) null else item.mediaList?.get(0)
                }

            if (videoMediaEntity != null) {
                timber.log.Timber.d("autoPlayVideo:${position}")
                // playVideo may still do nothing if the player is already in a playback state.
                playVideo(videoView!!, videoMediaEntity, position)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each keyword emission shows the loading indicator and reloads from the first page.
        activityViewModel.keyword.observe(viewLifecycleOwner, { key ->
            keyword = key
            showLoading()
            loadMoments(true)
        })
        // Set back to null once handled, so LiveData handing its last value to a recreated view
        // does not apply the same edit twice; it keeps its value when no matching row is found.
        activityViewModel.operateVo.observe(viewLifecycleOwner, {
            it?.apply {
                when (type) {
                    1, 2 -> {
                        // The list may have been refreshed or changed since the row was bound (a
                        // removed row above leaves later rows' bound positions stale), so the row
                        // is found by its moment id.
                        val index = adapter.items.indexOfFirst { item -> item is MomentItem && item.id == momentId }
                        if (index >= 0) {
                            adapter.items.removeAt(index)
                            adapter.notifyItemRemoved(index)
                            activityViewModel.operateVo.setValue(null)
                        }
                    }
                    4 -> {
                        // Type 4 uses the stored position but changes the row only if that row
                        // still has the same moment id; otherwise nothing happens and operateVo
                        // keeps its value.
                        if (position >= 0 && position < adapter.items.size) {
                            val item = adapter.items[position]
                            if (item is MomentItem && item.id == momentId) {
                                // agreed is taken from the direction the count changed. For example,
                                // agreeNum 5 and likeNumber 6 give true, 6 and 5 give false, while
                                // equal counts keep the current value.
                                item.agreed = if (likeNumber == item.agreeNum) item.agreed else likeNumber > item.agreeNum
                                item.agreeNum = likeNumber
                                item.commentNum = commentNumber
                                item.forwardNum = rePostNumber
                                adapter.notifyItemChanged(position)
                                activityViewModel.operateVo.setValue(null)
                            }
                        }
                    }
                }
            }
        })
        // The argument is read after the observers are registered; a keyword already in the shared
        // LiveData replaces it when that observer is delivered, and also starts a refresh.
        keyword = arguments?.getString("KEYWORD") ?: ""
        // The cached list for this feed type is shown at once and then replaced by the refresh
        // below; the content state is switched on only with more than one row, otherwise the
        // status layout waits for the refresh.
        val cachedMoments = activityViewModel.loadCachedMoments(getFeedType())
        if (cachedMoments.isNotEmpty()) {
            onListLoaded(cachedMoments)
            adapter.submitList(cachedMoments)
            if (adapter.itemCount > 1) {
                multiStatusLayout.setContent()
            }
        }
        loadMoments(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are used; for request code 999 the detail screen's result goes
        // into operateVo, and the observer there applies it.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            999 -> {
                val operateVo = MomentsDetailActivity.getOperateResult(data)
                if (operateVo != null) {
                    activityViewModel.operateVo.setValue(operateVo)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Resetting paging makes a recreated view start at the first page; the recycler view drops
        // its adapter while the adapter field itself is kept.
        paging.reset()
        momentRecyclerView.adapter = null
        playingPosition = RecyclerView.NO_POSITION
        super.onDestroyView()
    }

    override fun onPause() {
        // The popup is dismissed and dropped on pause so it does not outlive the visible screen.
        popup?.dismiss()
        popup = null
        super.onPause()
    }

    /**
     * Finds the playing row's container, the moment's first and the forwarded one second, and
     * stops playback once the container's midpoint reaches visibleTop or visibleBottom, but only
     * when allowStop is true. If the row is no longer bound, the holder is null and nothing
     * happens. For example, with visibleTop 330, a container at y 150 with height 300 has its
     * midpoint at 300, which is at or above 330, so playback stops.
     */
    private fun pauseVideoOutOfView(recyclerView: RecyclerView, allowStop: Boolean) {
        val holder = recyclerView.findViewHolderForAdapterPosition(playingPosition)

        var videoView: FrameLayout? = holder?.itemView?.findViewById(R.id.momentVideoContainer)
        if (videoView == null) {
            videoView = holder?.itemView?.findViewById(R.id.forwardVideoContainer)
        }
        videoView?.apply {
            val loc = IntArray(2)
            getLocationOnScreen(loc)
            val height = this.height / 2
            if (loc[1] + height <= visibleTop || loc[1] + height >= visibleBottom) {
                if (allowStop) {
                    ListPlayer.get().stopPlayback()
                }
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // Autoplay is retried 800 ms after the fragment becomes visible; momentRecyclerView is
            // null-checked because the view may be gone by then.
            momentRecyclerView?.postDelayed({
                momentRecyclerView?.run {
                    autoPlayVisibleVideo(this)
                }
            }, 800)
        }
        // When the fragment is hidden, the playing row is rebound and the position cleared so the
        // scroll listener stops checking it.
        if (!menuVisible && playingPosition >= 0 && playingPosition < adapter.itemCount) {
            adapter.notifyItemChanged(playingPosition)
            playingPosition = RecyclerView.NO_POSITION
        }
    }

    /**
     * Returns at once while ListPlayer is in a playback state, so the video already playing keeps
     * going until it is stopped elsewhere and playingPosition changes only when a new play starts.
     * Otherwise the player is set up with the activity and 2, attached to the given container and
     * fed a DataSource from the media URL passed through ProxyManager.getProxyUrl.
     */
    protected open fun playVideo(view: ViewGroup, media: MediaEntity, position: Int) {
        if (ListPlayer.get().isInPlaybackState) {
            return
        }
        playingPosition = position
        ListPlayer.get().initPlayer(activity, 2)
        ListPlayer.get().attachContainer(view)
        ListPlayer.get().play(DataSource(ProxyManager.getProxyUrl(media.url)))
    }

    /**
     * A refresh resets paging first; enabled is set true before the request and false in both
     * result branches.
     */
    protected open fun loadMoments(isRefresh: Boolean) {
        if (isRefresh) {
            paging.reset()
        }
        paging.enabled = true
        activityViewModel.momentList(getFeedType(), sort, paging, keyword).observeWithFragment(
            this
        ) {
            onSucceed {
                hideLoading()
                paging.enabled = false
                refreshLayout.isRefreshing = false
                // A non-empty refresh replaces the list and a non-empty later page is appended. An
                // empty refresh still replaces the list, which clears it, while an empty later
                // page leaves the rows unchanged.
                if (it.isNotEmpty()) {
                    if (isRefresh) {
                        onListLoaded(it)
                        adapter.submitList(it)
                    } else {
                        adapter.addItems(it)
                    }
                } else if (isRefresh) {
                    onListLoaded(it)
                    adapter.submitList(it)
                }
                // Empty or content is chosen from the adapter's total row count, not from the size
                // of this page.
                if (adapter.itemCount == 0) {
                    multiStatusLayout.setEmpty()
                } else {
                    multiStatusLayout.setContent()
                }
            }
            onError {
                hideLoading()
                paging.enabled = false
                refreshLayout.isRefreshing = false
                // The error screen replaces the list only when there are no rows; with rows
                // already shown, a toast is shown and the rows stay.
                if (adapter.itemCount == 0) {
                    multiStatusLayout.setError()
                } else {
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
        }
    }

    /**
     * Feed key used by both loadCachedMoments and momentList; each subclass returns its own value.
     */
    abstract fun getFeedType(): Int

    /**
     * Does nothing on an empty list.
     */
    protected fun scrollToTop() {
        if (adapter.itemCount > 0) {
            momentRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * Receives each list just before it replaces the adapter contents: refreshed lists, empty ones
     * included, and cached lists; appended pages do not pass through it.
     */
    protected open fun onListLoaded(list: MutableList<Any>) {}

    /**
     * Each delegate in this file pairs a predicate on MomentItem with a layout and a holder type;
     * this one takes rows where isKindZero() holds. hashCode returns the layout id, so two
     * delegates built with the same layout hash alike.
     */
    class TextMomentsItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindZero()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return TextOnlyMomentHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }

    /**
     * Takes rows where isKindOne() holds and binds them with MomentImageHolder.
     */
    class ImageMomentsItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindOne()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return MomentImageHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindTwo() holds; its layout supplies the momentVideoContainer that
     * autoplay searches for.
     */
    class VideoMomentsItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindTwo()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return MomentVideoHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindThree() holds and binds them with MomentAdImageHolder.
     */
    class AdImageMomentsItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindThree()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return MomentAdImageHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindReportThree() holds and binds them with ForwardTextHolder.
     */
    class ForwardTextItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindReportThree()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return ForwardTextHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindReportOne() holds and binds them with ForwardContentImageHolder.
     */
    class ForwardImageItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindReportOne()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return ForwardContentImageHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindReportTwo() holds; this row's forwardVideoContainer plays the first
     * media of reports.
     */
    class ForwardVideoItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindReportTwo()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return ForwardVideoHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindOverdue() holds and binds them with PlainMomentHolder.
     */
    class ExpiredItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindOverdue()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return PlainMomentHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindDeletedReport() holds and binds them with PlaceholderMomentHolder.
     */
    class ForwardDeletedItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindDeletedReport()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return PlaceholderMomentHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Takes rows where isKindOverdueReport() holds and binds them with ForwardContentHolder.
     */
    class ForwardExpiredItem(@LayoutRes private val layoutId: Int) :
        ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {
        override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
            override fun matches(position: Int, item: MomentItem): Boolean {
                return item.isKindOverdueReport()
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<MomentItem> {
            return ForwardContentHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * The item is marked highlighted and rebound before the request, so the row changes at once;
     * the text is translated into the app language from AppConfigHelper.
     */
    private fun translateMoment(position: Int, item: MomentItem) {
        item.highlighted = true
        adapter.notifyItemChanged(position)
        val content = item.content.toString()
        val dst = AppConfigHelper.getInstance().getAppLanguage()

        translateViewModel.translate(content, dst).observe(this, {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    // The translation is stored in extra, which the popup reuses to show it again
                    // without a new request.
                    item.extra = it.value
                    adapter.notifyItemChanged(position)
                }
                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    ToastHelper.showToastText(it.msg)
                    item.highlighted = false
                    // End and Failure both show the message, clear highlighted and empty extra, so
                    // the next translate tap sends a new request.
                    item.extra = ""
                    adapter.notifyItemChanged(position)
                }
                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    ToastHelper.showToastText(it.msg)
                    item.highlighted = false
                    item.extra = ""
                    adapter.notifyItemChanged(position)
                }
            }
        })
    }

    private fun openMomentDetail(moment: MomentItem) {
        // The shared player is paused before the detail screen opens.
        ListPlayer.get().pause()
        MomentsDetailActivity.startFromFragment(this, moment.id, moment.itemType)
    }

    private fun showOperatePopup(view: View, position: Int, moment: MomentItem) {
        popup = QuickPopupBuilder.with(this@MomentsFeedFragment)
            .contentView(R.layout.popup_moment_operate_menu)
            .config(QuickPopupConfig().apply {
                backgroundColor(0)
                gravity(49)
                withClick(R.id.copyOperateBtn, {
                    // Copies the outer moment's content, even when the long press was on the
                    // forwarded content.
                    var content = moment.content.toString()
                    DeviceUtils.copyToClipboard(requireContext(), content)
                    ToastHelper.showToastText(getString(R.string.operate_success))
                }, true)
                withClick(R.id.translateOperateBtn, {
                    // A long press on forwardContent acts on the forwarded moment; if reports is
                    // null the tap does nothing.
                    val item: MomentItem? =
                        if (view.id == R.id.forwardContent) moment.reports else moment
                    item?.apply {
                        // Highlighted means hide the translation; an unhighlighted item with a
                        // stored translation shows it again; without one a request is made.
                        if (highlighted) {
                            highlighted = false
                            adapter.notifyItemChanged(position)
                        } else {
                            if (extra.isNotEmpty()) {
                                highlighted = true
                                adapter.notifyItemChanged(position)
                            } else {
                                translateMoment(position, item)
                            }
                        }
                    }
                }, true)
            }).build()
        popup?.showPopupWindow(view)

        // The label is set after the popup is shown, from the highlighted flag of the same moment
        // the translate tap acts on.
        popup?.getContentView()?.run {
            val content = findViewById<AppCompatTextView?>(R.id.translateOperateBtn)
            content?.run {
                val translated = if (view.id ==  R.id.forwardContent) {
                    moment.reports?.highlighted == true
                } else {
                    moment.highlighted
                }
                text = if (translated) {
                    getString(R.string.string_hide_translation)
                } else {
                    getString(R.string.string_translate)
                }
            }
        }
    }
}
