/*
 * Shows the detail page for one nearby place. It reads the place id and a fallback name from the
 * launching intent, asks for location permission, and once a position is known fetches both the
 * place detail and the first comment page using the user's coordinates. The detail fills the
 * header: the cover carousel, static map, address, distance, phone and counts. It also sets the
 * fields that the throttled click listeners read when they open the map, the navigation sheet, the
 * dialer, the comment dialog or the operations dialog. Comments go into one multi-type list, and
 * newly posted comments from the comments view model are put on top. An app bar offset listener
 * restyles the toolbar as the header collapses.
 */
package com.dorvolor.im.discover.nearby

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.moments.detail.comments.CommentDialogFragment
import com.dorvolor.im.moments.detail.comments.CommentsViewModel
import com.dorvolor.im.state.AppStatePageModel
import com.dorvolor.map.core.location.StLocationProvider
import com.dorvolor.map.impl.MapDisplayActivity

import androidx.recyclerview.widget.PagerSnapHelper

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import app.crypto.CounterState
import app.map.location.staticmap.MapUrlBuilder
import app.discover.nearby.CoverHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.status.AppStateViewHolder
import app.comment.CommentImageViewHolder
import app.comment.CommentPlainViewHolder
import app.comment.CommentVo
import app.utils.ToastHelper
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.loadRoundImageWithPlaceholder
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setupLoadMore
import app.ui.ext.setViewsAndComments
import app.ui.ext.setVisible

/**
 * 附近详情页
 */
class NearbyDetailActivity : BaseActivity() {
    /**
     * The list shows either a single AppStatePageModel (empty or location-disabled page) or
     * CommentVo rows. The commentsData observer in initData relies on that to tell whether it
     * should replace the state page or insert above existing comments.
     */
    private val adapter: MultiTypeAdapter by lazy {
        val builder = MultiTypeAdapter.Builder()
        builder.register(StatusCellDelegate(R.layout.item_moments_status))
        builder.register(CommentTextCellDelegate(R.layout.item_moments_comment_text))
        builder.register(CommentImageCellDelegate(R.layout.item_moments_comment_image))
        builder.build()
    }
    /**
     * Holds only the photo URL strings that bindNearby submits; the page counter view reads
     * itemCount from it.
     */
    private val coverAdapter: MultiTypeAdapter by lazy {
        val builder = MultiTypeAdapter.Builder()
        //封面图adapter
        builder.register(CoverCellDelegate(R.layout.item_nearby_cover))
        builder.build()
    }

    /**
     * Paging state shared by setupLoadMore and requestNearbyComment: reset on a refresh, set
     * enabled before each request and disabled again when that request succeeds or fails.
     */
    private val commentPager = CounterState()
    private val commentsViewModel: CommentsViewModel by viewModels()
    private val nearbyViewModel: NearbyViewModel by viewModels()
    /**
     * prepare() is called in initData; buildUrl is only called later, from bindNearby, after the
     * detail has arrived.
     */
    private val mapUrlBuilder = MapUrlBuilder()

    /**
     * Stays empty if the intent has no id, in which case requestNearbyDetail shows a network error
     * toast instead of fetching.
     */
    private var nearbyId: String = ""
    /**
     * Set only from the intent; bindNearby shows nearby.name in the title view but leaves this
     * field unchanged, so the map and navigation screens receive the launch name.
     */
    private var nearbyName: String = ""
    /**
     * Filled by bindNearby; an empty value hides the call button, so the dialer is only reachable
     * with a number.
     */
    private var nearbyPhone: String = ""
    /**
     * Remain 0.0 until a detail arrives whose location list has at least two entries; map and
     * navigation clicks before that pass 0.0, 0.0.
     */
    private var nearbyLat: Double = 0.0
    private var nearbyLon: Double = 0.0
    /**
     * Seeded from the detail's commentNum and incremented once per comment that arrives through
     * commentsData.
     */
    private var commentCount = 0
    /**
     * Last detail entity returned; the menu listener ignores clicks while it is null.
     */
    private var nearby: NearbyEntity? = null
    /**
     * Copied back from nearbyViewModel after setLocation and sent with the detail request.
     */
    private var selfLat: Double = 0.0
    private var selfLng: Double = 0.0

    companion object {
        /**
         * The name extra is only a placeholder title until the detail request returns the real
         * name.
         */
        fun start(context: Context, id: String, name: String) {
            context.startActivity(Intent(context, NearbyDetailActivity::class.java).apply {
                putExtra("NEARBY_ID", id)
                //这里主要是给详情页标题一个默认值，如果详情的标题请求回来的话就展示详情标题
                putExtra("NEARBY_NAME", name)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout must be set before initView and initData, because both look up views with
        // findViewById.
        setContentView(R.layout.fragment_nearby_detail)
        initView()
        initData()
    }

    private fun initView() {
        //里面有名称显示的内容
        nearbyName = intent.getStringExtra("NEARBY_NAME") ?: "Nearby"
        findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(nearbyName, 0, R.drawable.ic_back_white)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Throttled to one accepted click per 500 ms; does nothing until a detail has been loaded.
        findViewById<AppCompatImageView>(R.id.titleMenu).setOnClickListener(
            ThrottledMenuClickListener(500, this))

        findViewById<RecyclerView>(R.id.commentListView).run {
            layoutManager = LinearLayoutManager(this@NearbyDetailActivity,
                LinearLayoutManager.VERTICAL, false)
            adapter = this@NearbyDetailActivity.adapter
            // Scrolling near the end asks for the next page through requestNearbyComment(false),
            // which appends rather than replaces.
            setupLoadMore(3, commentPager) { requestNearbyComment(isRefresh = false) }
        }

        findViewById<RecyclerView>(R.id.nearbyCoverList).run {
            layoutManager = LinearLayoutManager(this@NearbyDetailActivity,
                LinearLayoutManager.HORIZONTAL, false)
            adapter = coverAdapter
            // Snaps the horizontal cover list one photo at a time, so the first visible item is
            // the photo on screen.
            val helper = PagerSnapHelper()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // Positions are 0-based, so settling on the third of five photos gives 2 +
                        // 1 and shows "3/5".
                        val itemPosition = layoutManager.findFirstVisibleItemPosition() + 1
                        this@NearbyDetailActivity.findViewById<AppCompatTextView>(R.id.nearbyCoverNumberView).text = "$itemPosition/${coverAdapter.itemCount}"
                    }
                }
            })
            helper.attachToRecyclerView(this)
        }

        val colorBefore = ContextCompat.getColor(this, R.color.bg_color_of_transfer)
        val colorAfter = ContextCompat.getColor(this, R.color.white)
        val colorText = ContextCompat.getColor(this, R.color.text_name)
        val colorBg = ContextCompat.getColor(this, R.color.transparent)

        // Two things are driven by how far the app bar has scrolled: transparent white styling
        // near the top versus opaque dark styling further down, and a divider shown only at full
        // collapse.
        val callBackFullVisibility = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout.totalScrollRange
            // The test scrollRange + verticalOffset > scrollRange - 100dp reduces to
            // verticalOffset > -100dp. With a 600 px range and 100dp = 300 px, an offset of -200
            // keeps the transparent style, while -350 switches to the opaque one.
            val scrollRange2 = scrollRange - resources.getDimensionPixelSize(R.dimen.dp_100)
            if (scrollRange + verticalOffset > scrollRange2) {
                findViewById<MaterialToolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_white)
                findViewById<View>(R.id.v_statusBar).setBackgroundColor(colorBg)
                findViewById<MaterialToolbar>(R.id.toolbar).setBackgroundColor(colorBg)
                findViewById<ImageView>(R.id.titleMenu).setSelected(false)
                findViewById<AppCompatTextView>(R.id.tv_nearby_name).setTextColor(colorAfter)
            } else {
                findViewById<MaterialToolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_black)
                findViewById<View>(R.id.v_statusBar).setBackgroundColor(colorBefore)
                findViewById<MaterialToolbar>(R.id.toolbar).setBackgroundColor(colorBefore)
                findViewById<ImageView>(R.id.titleMenu).setSelected(true)
                findViewById<AppCompatTextView>(R.id.tv_nearby_name).setTextColor(colorText)
            }
            // verticalOffset equals -totalScrollRange only when fully collapsed, so the divider is
            // visible only then and hidden at every other position.
            val alpha = if (scrollRange + verticalOffset == 0) {1.0f} else {0f}
            findViewById<View>(R.id.toolbarDivider).setAlpha(alpha)
        }
        findViewById<AppBarLayout>(R.id.fl_nearby_detail).addOnOffsetChangedListener(callBackFullVisibility)

        //拨打电话
        findViewById<AppCompatImageView>(R.id.nearbyCall).setOnClickListener(ThrottledCallClickListener(500, this))
        //评论
        findViewById<LinearLayoutCompat>(R.id.commentContainer).setOnClickListener(ThrottledCommentClickListener(500, this))
        //地址信息
        findViewById<AppCompatTextView>(R.id.nearbyAddress).setOnClickListener(ThrottledNavClickListener(500, this))
        //地图点击
        findViewById<AppCompatImageView>(R.id.nearbyMap).setOnClickListener(ThrottledMapClickListener(500, this))
    }

    //=================================初始化数据===============================================

    private fun initData() {
        // Read here, not in initView, but before any request, since all requests happen after the
        // location callback.
        nearbyId = intent?.getStringExtra("NEARBY_ID") ?: ""

        //监听评论事件
        commentsViewModel.commentsData.observe(this) {
            // Each emitted comment is counted and shown at once without refetching the list.
            it?.let {
                //如果当前显示的是异常状态页面，那么列表则显示刚刚提交的评论
                if (adapter.itemCount == 1 && adapter.getItem<Any>(0) is AppStatePageModel) {
                    // Replacing the whole list drops the state page, so the new comment becomes
                    // the only row.
                    adapter.submitList(mutableListOf(it))
                    adapter.notifyDataSetChanged()
                } else {
                    // Newest comment goes to index 0, above the comments already loaded.
                    adapter.items.add(0, it)
                    adapter.notifyItemInserted(0)
                }
                //统计评论
                commentCount++
                findViewById<AppCompatTextView>(R.id.nearbyCommentsCount).text =
                    getString(R.string.nearby_comment_count, commentCount)
            }
        }

        //填充自己头像
        val avatar = UserDataManager.getInstance().userAvatar
        // Shows the current user's avatar beside the comment entry box.
        findViewById<AppCompatImageView>(R.id.commentMyAvatar).loadAvatar(avatar)
        //准备静态地图路径
        mapUrlBuilder.prepare()

        //是否有定位权限
        checkLocationPermission()
    }

    private fun checkLocationPermission() {
        // Asks for the location permission group through PermissionUtils and reports the outcome
        // to the callback below.
        PermissionUtils.permission("LOCATION").apply {
            this.callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    // Returns without requesting a position unless fine location itself is
                    // granted, so the page stays unloaded in that case.
                    if (ContextCompat.checkSelfPermission(this@NearbyDetailActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                    // The request is bound to this activity's lifecycle; results come back through
                    // the two callbacks set in this block.
                    StLocationProvider(this@NearbyDetailActivity).requestLocation(lifecycle) {
                        onSuccessCallback = { location, _ ->
                            if (location.hasCoordinates()) {
                                // The coordinates pass through the view model and are read back
                                // from its lat and lon before the detail request uses them.
                                nearbyViewModel.setLocation(location.latitude,location.longitude)
                                selfLat = nearbyViewModel.lat
                                selfLng = nearbyViewModel.lon
                                //请求详情
                                requestNearbyDetail()
                                // Detail and first comment page are started together as a refresh,
                                // so the comment pager is reset first.
                                requestNearbyComment(true)
                            } else {
                                // A location without coordinates gives the same toast as a failure
                                // and nothing is requested.
                                ToastHelper.instance.showToastText(getString(R.string.location_error));
                            }
                        }
                        onFailCallback = { error ->
                            ToastHelper.instance.showToastText(getString(R.string.location_error));
                        }
                    }
                }

                // Only a permanent denial replaces the list with the location-disabled page and
                // opens the app settings; an ordinary denial leaves the page as it is.
                override fun onDenied(permanentlyDenied: MutableList<String>, denied: MutableList<String>) {
                    permanentlyDenied?.let {
                        if (it.size > 0) {
                            adapter.submitList(listOf(AppStatePageModel.locationDisabled()))
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                }
            })
        }.request()
    }

    /**
     * A refresh resets the pager and replaces the list; a load-more call keeps the pager position
     * and appends the returned page.
     */
    private fun requestNearbyComment(isRefresh: Boolean) {
        if (isRefresh) {
            commentPager.reset()
        }
        commentPager.setEnabled(true)
        observeWithOwner(commentsViewModel.nearbyCommentList(nearbyId, commentPager), this) {
            setOnSucceed { data ->
                commentPager.setEnabled(false)
                if (isRefresh) {
                    // An empty first page becomes one empty-state row, which the commentsData
                    // observer later replaces when the user posts a comment.
                    if (data.isNullOrEmpty()) {
                        adapter.submitList(listOf(AppStatePageModel.empty()))
                    } else {
                        adapter.submitList(data)
                    }
                } else {
                    // Appends without touching rows already shown, including any comment inserted
                    // at the top.
                    adapter.addItems(data)
                }
            }
            setOnError {
                commentPager.setEnabled(false)
                // On failure only a toast is shown; the current list stays unchanged.
                ToastHelper.instance.showToastText(getString(R.string.network_error));
            }
        }
    }

    private fun requestNearbyDetail() {
        if(TextUtils.isEmpty(nearbyId)) {
            ToastHelper.instance.showToastText(getString(R.string.network_error));
            return
        }
        // The loading view is hidden on both success and error, so it never stays up after a
        // finished request.
        showLoadView()
        observeWithOwner(nearbyViewModel.nearbyDetail(nearbyId, selfLat, selfLng), this) {
            setOnSucceed { data ->
                nearby = data
                // A null result still clears nearby and hides loading, but leaves the header
                // unbound.
                data?.run {
                    bindNearby(this)
                }
                hideLoadingView()
            }

            setOnError {
                ToastHelper.instance.showToastText(getString(R.string.network_error));
                hideLoadingView()
            }
        }
    }

    private fun bindNearby(nearby: NearbyEntity) {
        // The launch name is written first, then overwritten further down with nearby.name.
        findViewById<AppCompatTextView>(R.id.nearbyTitle).text = nearbyName
        if (nearby.location != null) {
            // The list is ordered longitude then latitude; for [116.4, 39.9] this sets nearbyLat
            // 39.9 and nearbyLon 116.4.
            val location = nearby.location as MutableList<Double>
            // With fewer than two entries the previous coordinates are kept, which are 0.0 before
            // any detail.
            if (!location.isNullOrEmpty() && location.size > 1) {
                //纬度和经度
                this@NearbyDetailActivity.nearbyLat = location[1]
                this@NearbyDetailActivity.nearbyLon = location[0]
            }
        }

        // Width is the screen width in dp and height two thirds of it, divided first as integers.
        // A 1080 px screen at density 3 gives 360 dp, so 360 / 3 * 2 = 240 dp. A width of 361 dp
        // also gives 240 dp.
        val mapUrl = mapUrlBuilder.buildUrl(nearbyLat, nearbyLon,
            SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()),
            (SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()) / 3) * 2)
        timber.log.Timber.d("================================" + mapUrl)
        // Rounded by the dp_10 dimension; the placeholder drawable shows until the map image
        // loads.
        findViewById<AppCompatImageView>(R.id.nearbyMap).loadRoundImageWithPlaceholder(mapUrl,
            this@NearbyDetailActivity.resources.getDimensionPixelSize(R.dimen.dp_10),
            R.drawable.layer_placeholder_video_cover)

        //修改nearby名字
        findViewById<AppCompatTextView>(R.id.nearbyTitle).text = nearby.name

        //评论数和观看人数
        findViewById<AppCompatTextView>(R.id.nearbyScan).setViewsAndComments(nearby.getViewNumText(),
            nearby.getCommentNumText(),
            ContextCompat.getColor(this, R.color.color_1E2E50_4E5670))

        //添加城市
        findViewById<AppCompatTextView>(R.id.nearbyLocation).text = nearby.city

        //设置地址
        nearby.address?.run {
            findViewById<AppCompatTextView>(R.id.nearbyAddress).text = buildAddressText(this)
        }

        //设置距离
        findViewById<AppCompatTextView>(R.id.nearbyDistance).run {
            text = getString(R.string.nearby_distance_from_you, nearby.getDistanceText())
        }

        //电话
        nearbyPhone = nearby.phone ?: ""
        if (nearbyPhone.isEmpty()) {
            findViewById<AppCompatImageView>(R.id.nearbyCall).setGone()
        } else {
            findViewById<AppCompatImageView>(R.id.nearbyCall).setVisible()
        }

        // Overwrites the counter, so comments posted before the detail arrived are no longer added
        // to the shown count.
        commentCount = nearby.commentNum

        findViewById<AppCompatTextView>(R.id.nearbyCommentsCount).text =
            getString(R.string.nearby_comment_count, nearby.commentNum)

        // The carousel and its "1/n" counter are filled only for a non-empty photo list; otherwise
        // both keep their layout defaults.
        nearby.photos?.let { photos ->
            if (!photos.isNullOrEmpty()) {
                coverAdapter.submitList(photos)
                findViewById<AppCompatTextView>(R.id.nearbyCoverNumberView).run {
                    text = "1/${photos.size}"
                    setVisible()
                }
            }
        }
    }

    /**
     * 构建地址，前面插入一个图标
     */
    private fun buildAddressText(address: String): SpannableStringBuilder {
        // Produces the location icon, two spaces, then the address text as one spannable for the
        // address view.
        val addressText = SpanUtils().apply {
            //地址插入图标
            appendImage(R.drawable.ic_moments_location, 2)
            //增加间隔
            append("  ")
            append(address)
        }.create()
        return addressText
    }

    //=================================数据适配器================================================

    class StatusCellDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<AppStatePageModel, DelegateHolder<AppStatePageModel>>() {
        /**
         * Accepts every AppStatePageModel, so all state pages share this one row type.
         */
        override fun getMatcher(): ItemMatcher<AppStatePageModel> = object : ItemMatcher<AppStatePageModel> {
                override fun matches(position: Int, item: AppStatePageModel): Boolean {
                    return true
                }
            }

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<AppStatePageModel> {
            return AppStateViewHolder(view)
        }

        /**
         * The hash is the layout resource id, so two delegates built with the same layout hash
         * alike.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    class CommentTextCellDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {
        override fun getMatcher(): ItemMatcher<CommentVo> = object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    // Comments whose isNormal is true render as plain text rows.
                    return item.isNormal
                }
            }

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentPlainViewHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    class CommentImageCellDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<CommentVo, DelegateHolder<CommentVo>>() {
        override fun getMatcher(): ItemMatcher<CommentVo> = object : ItemMatcher<CommentVo> {
                override fun matches(position: Int, item: CommentVo): Boolean {
                    // Comments whose isImageType is true render with the image row holder.
                    return item.isImageType
                }
            }

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<CommentVo> {
            return CommentImageViewHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    //封面图
    class CoverCellDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<String, DelegateHolder<String>>() {
        override fun getMatcher(): ItemMatcher<String> = object : ItemMatcher<String> {
                override fun matches(position: Int, item: String): Boolean {
                    // Every photo URL string uses the same cover row.
                    return true
                }
            }

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<String> {
            return CoverHolder(view)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }


    //=================================点击事件================================================

    class ThrottledMapClickListener(
        private val interval: Long, val activity: NearbyDetailActivity,
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click after launch is accepted. Only accepted clicks update
         * it.
         */
        private var lastClickTime = 0L

        /**
         * With interval 0 every click acts. Otherwise a click within interval ms of the last
         * accepted one is dropped. With a click accepted at 10,000 ms, one at 10,300 is ignored
         * and one at 10,600 goes through. elapsedRealtime is unaffected by wall-clock changes.
         */
        override fun onClick(v: View?) {
            if (interval == 0L) {
                // Coordinates and name are read from the activity at click time, so they reflect
                // the latest bound detail.
                MapDisplayActivity.start(activity, activity.nearbyLat, activity.nearbyLon, activity.nearbyName)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval)
                    return
                MapDisplayActivity.start(activity, activity.nearbyLat, activity.nearbyLon, activity.nearbyName)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class ThrottledNavClickListener(
        private val interval: Long, val activity: NearbyDetailActivity,
    ) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // The navigation sheet is shown with its class name as the fragment tag.
                NearbyMapNavFragment.newInstance(activity.nearbyLat, activity.nearbyLon, activity.nearbyName).show(activity.supportFragmentManager,
                        NearbyMapNavFragment::class.java.name)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval)
                    return
                NearbyMapNavFragment.newInstance(activity.nearbyLat, activity.nearbyLon, activity.nearbyName).show(activity.supportFragmentManager,
                    NearbyMapNavFragment::class.java.name)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }


    class ThrottledCommentClickListener(
        private val interval: Long, val activity: NearbyDetailActivity,
    ) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // Opens the comment dialog for this place id with commentType 1.
                CommentDialogFragment.newInstance(activity.nearbyId, commentType = 1).show(activity.supportFragmentManager,
                "CommentDialogFragment")
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval)
                    return
                CommentDialogFragment.newInstance(activity.nearbyId, commentType = 1).show(activity.supportFragmentManager,
                    "CommentDialogFragment")
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class ThrottledCallClickListener(
        private val interval: Long, val activity: NearbyDetailActivity,
    ) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${activity.nearbyPhone}"))
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(dialIntent)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval)
                    return
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${activity.nearbyPhone}"))
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(dialIntent)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    //详情右上角按钮
    class ThrottledMenuClickListener(
        private val interval: Long, val activity: NearbyDetailActivity,
    ) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // Clicks before the detail has loaded, or after it came back null, do nothing,
                // although they still start the throttle window.
                activity.nearby?.run {
                    NearbyOperateDialogFragment.newInstance(this).show(activity.supportFragmentManager,
                        NearbyOperateDialogFragment::class.java.name)
                }
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval)
                    return
                activity.nearby?.run {
                    NearbyOperateDialogFragment.newInstance(this).show(activity.supportFragmentManager,
                        NearbyOperateDialogFragment::class.java.name)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

}
