/*
 * Shows the detail screen for one nearby place: a swipeable cover pager with a position counter, a
 * header filled from the detail response, a static map snapshot, call/share/map actions and a
 * paged comment list. initView builds both adapters, the collapsing-toolbar styling and the click
 * listeners. onActivityCreated reads the place's id and coordinates from the arguments and the
 * user's position from the shared NearbyViewModel. It then loads the map snapshot, subscribes to
 * newly posted comments and starts the detail and first-page comment requests. bindDetail stores
 * phoneNumber and seeds commentCount, which the call listener and the comment observer later read
 * and update.
 */
package com.dorvolor.im.discover.nearby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.discover.NearbyEntity
import app.crypto.CounterState as PagingState
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ui.ext.setupLoadMore as addLoadMoreListener
import app.ui.ext.gone
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.loadRoundImageWithPlaceholder as loadRoundedImage
import app.ui.ext.popBackStackIfMatch as navigateBack
import app.ui.ext.observeWithOwner
import app.ui.ext.setViewsAndComments as setViewAndCommentCount
import app.ui.ext.visible
import app.status.AppStateViewHolder as StatusViewHolder
import com.dorvolor.im.moments.detail.comments.CommentDialogFragment
import app.comment.CommentVo as CommentModel
import com.dorvolor.im.moments.detail.comments.CommentsViewModel
import app.comment.CommentImageViewHolder as ImageCommentViewHolder
import app.comment.CommentPlainViewHolder as TextCommentViewHolder
import com.dorvolor.im.state.AppStatePageModel
import app.utils.ToastHelper as ToastUtil
import app.adapter.ItemDelegate as CellDelegate
import app.adapter.ItemMatcher as CellMatcher
import app.adapter.DelegateHolder as CellViewHolder
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.map.location.staticmap.MapUrlBuilder as MapSnapshotHelper
import app.discover.nearby.CoverHolder as NearbyCoverViewHolder
import com.dorvolor.map.impl.MapDisplayActivity

import androidx.recyclerview.widget.PagerSnapHelper

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.IntentUtils

class NearbyDetailFragment : BaseFragment() {

    /**
     * Holds either comment rows or a single AppStatePageModel placeholder. A list of exactly that
     * one placeholder means "no comments", and the commentsData observer replaces it instead of
     * inserting above it.
     */
    private lateinit var adapter: SimpleCellDelegateAdapter
    private lateinit var coverAdapter: SimpleCellDelegateAdapter
    private val nearbyViewModel: NearbyViewModel by activityViewModels()
    private val commentsViewModel: CommentsViewModel by activityViewModels()
    /**
     * Shared by the load-more listener and requestNearbyComment. It is reset on refresh and its
     * loading flag is set for the length of each request.
     */
    private val commentPagination = PagingState()

    /**
     * Taken from the NEARBY_ID argument. When it is empty, requestNearbyDetail shows a toast and
     * sends no request.
     */
    private var nearbyId = ""
    /**
     * The user's position, copied once from nearbyViewModel and sent with the detail request.
     * mapLatitude/mapLongitude below are the place's own position from the arguments, used for the
     * snapshot and the map screen.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var mapLatitude = 0.0
    private var mapLongitude = 0.0
    /**
     * Seeded from the detail's commentNum in bindDetail, then raised by one for each comment
     * delivered through commentsViewModel.commentsData.
     */
    private var commentCount = 0
    private val mapHelper = MapSnapshotHelper()
    private var nearbyName = ""
    /**
     * Empty until bindDetail runs; CallClickListener reads it at click time, not when the listener
     * is created.
     */
    private var phoneNumber = ""

    override fun initView() {
        // Falls back to "Nearby" only when the argument is missing or arguments is null.
        nearbyName = arguments?.getString("NEARBY_NAME") ?: "Nearby"
        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .initToolbar(nearbyName, 0, R.drawable.ic_back_white)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                navigateBack(R.id.nearbyDetailFragment)
            }
        // Every listener here gets a 500 ms interval and a fragment reference, so all of them take
        // the throttled path of onClick.
        requireView().findViewById<AppCompatImageView>(R.id.titleMenu).setOnClickListener(ShareClickListener(500L, this))

        // The status delegate matches any AppStatePageModel; the two comment delegates split
        // CommentModel items by isNormal() and isImageType().
        adapter = SimpleCellDelegateAdapter.Builder().apply {
            register(StatusCellDelegate(R.layout.item_moments_status))
            register(CommentTextCellDelegate(R.layout.item_moments_comment_text))
            register(CommentImageCellDelegate(R.layout.item_moments_comment_image))
        }.build()
        requireView().findViewById<RecyclerView>(R.id.commentListView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = this@NearbyDetailFragment.adapter
        }
        // Paging past the first page calls requestNearbyComment(false), which appends to the list
        // rather than replacing it.
        requireView().findViewById<RecyclerView>(R.id.commentListView).addLoadMoreListener(3, commentPagination) { requestNearbyComment(false) }

        coverAdapter = SimpleCellDelegateAdapter.Builder().apply {
            register(CoverCellDelegate(R.layout.item_nearby_cover))
        }.build()
        requireView().findViewById<RecyclerView>(R.id.nearbyCoverList).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = this@NearbyDetailFragment.coverAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.nearbyCoverList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Converts the zero-based index into a one-based counter. With five covers and
                    // the third one shown, index 2 gives "3/5".
                    val position = firstVisibleItemPosition + 1
                    requireView().findViewById<AppCompatTextView>(R.id.nearbyCoverNumberView)
                        .text =
                        "${position}/${coverAdapter.itemCount}"
                }
            }
        })
        // Snapping leaves exactly one cover settled per swipe, so the first visible position at
        // idle is the cover being shown.
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.nearbyCoverList))

        // Colors are resolved once here, so each offset callback reuses them instead of looking
        // them up on every scroll frame.
        val transparentColor = ContextCompat.getColor(requireContext(), R.color.transparent)
        val whiteColor = ContextCompat.getColor(requireContext(), R.color.white)
        val bgColorOfTransfer = ContextCompat.getColor(requireContext(), R.color.bg_color_of_transfer)
        val textNameDayColor = ContextCompat.getColor(requireContext(), R.color.text_name)
        requireView().findViewById<AppBarLayout>(R.id.nearbyAppBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                    // offset runs from 0 when fully expanded to -totalScrollRange when fully
                    // collapsed, so currentOffset is the scroll distance still left. Example:
                    // range 600 px with dp_100 = 300 px gives totalOffset 300. Offset -200 gives
                    // 400 and the expanded style; offset -350 gives 250 and the collapsed style.
                    val totalScrollRange: Int = appBarLayout!!.totalScrollRange
                    val space = resources.getDimensionPixelSize(R.dimen.dp_100)
                    val totalOffset = totalScrollRange - space
                    val currentOffset = totalScrollRange + offset

                    if (currentOffset > totalOffset) {
                        // Toolbar 展开状态
                        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
                            .setNavigationIcon(R.drawable.ic_back_white)
                        requireView().findViewById<View>(R.id.toolbarTempView)
                            .setBackgroundColor(transparentColor)
                        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
                            .setBackgroundColor(transparentColor)
                        requireView().findViewById<AppCompatImageView>(R.id.titleMenu)
                            .isSelected = false
                        requireView().findViewById<AppCompatTextView>(R.id.titleView)
                            .setTextColor(whiteColor)
                    } else {
                        // Toolbar 折叠状态
                        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
                            .setNavigationIcon(R.drawable.ic_back_black)
                        requireView().findViewById<View>(R.id.toolbarTempView)
                            .setBackgroundColor(bgColorOfTransfer)
                        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
                            .setBackgroundColor(bgColorOfTransfer)
                        requireView().findViewById<AppCompatImageView>(R.id.titleMenu)
                            .isSelected = true
                        requireView().findViewById<AppCompatTextView>(R.id.titleView)
                            .setTextColor(textNameDayColor)
                    }

                    // 设置工具栏下面的分割线显示和隐藏
                    requireView().findViewById<View>(R.id.toolbarDivider)
                        .alpha = (if (currentOffset == 0) {
                        1.0f
                    } else {
                        0.0f
                    })
                }
            })

        // Call
        requireView().findViewById<AppCompatImageView>(R.id.nearbyCall).setOnClickListener(CallClickListener(500L, this))
        // Comment
        requireView().findViewById<LinearLayoutCompat>(R.id.commentContainer).setOnClickListener(CommentClickListener(500L, this))
        // Map
        requireView().findViewById<AppCompatImageView>(R.id.nearbyMap).setOnClickListener(MapClickListener(500L, this))
        // Address
        requireView().findViewById<AppCompatTextView>(R.id.nearbyAddress).setOnClickListener(AddressClickListener(500L, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Shows the argument name first; bindDetail overwrites it with the entity's name once the
        // detail arrives.
        requireView().findViewById<AppCompatTextView>(R.id.nearbyTitle).text = nearbyName
        nearbyId = arguments?.getString("NEARBY_ID") ?: ""
        // Read once here, so a later change to the view model's coordinates does not reach this
        // screen's detail request.
        nearbyViewModel.lat.let {
            latitude = it
        }
        nearbyViewModel.lon.let {
            longitude = it
        }
        // getDouble already returns 0.0 for a missing key; the elvis only covers a null arguments
        // bundle.
        mapLatitude = arguments?.getDouble("NEARBY_LAT") ?: 0.0
        mapLongitude = arguments?.getDouble("NEARBY_LNG") ?: 0.0
        // prepare() is called before buildUrl on the same helper instance.
        mapHelper.prepare()
        // Width is the screen width in dp and height is two thirds of it, using integer division
        // first. 1080 px at density 3 gives 360 and 240; a width of 400 dp gives 133 × 2 = 266.
        val mapUri = mapHelper.buildUrl(mapLatitude, mapLongitude, SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat())/3*2)
        timber.log.Timber.d("================================$mapUri")
        requireView().findViewById<AppCompatImageView>(R.id.nearbyMap)
            .loadRoundedImage(mapUri, resources.getDimensionPixelSize(R.dimen.dp_10), R.drawable.layer_placeholder_video_cover)

        // Pushes each posted comment to the top of the list and bumps the visible count, without
        // refetching the page.
        commentsViewModel.commentsData.observe(viewLifecycleOwner, object : Observer<CommentModel> {
            override fun onChanged(comment: CommentModel?) {
                if (comment != null) {
                    // Replaces the single empty-state placeholder outright, so the new comment is
                    // not shown beside the "no comments" cell.
                    if (adapter.getItemCount() == 1 && adapter.getItem<Any>(0) is AppStatePageModel) {
                        adapter.submitList(listOf(comment))
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.items.add(0, comment)
                        adapter.notifyItemInserted(0)
                    }
                    commentCount += 1
                    requireView().findViewById<AppCompatTextView>(R.id.nearbyCommentsCount).text =
                        getString(R.string.nearby_comment_count, commentCount)
                }
            }
        })

        // Both requests start together; the comment list does not wait for the detail to load.
        requestNearbyDetail()
        requestNearbyComment(true)
        val myAvatar = UserDataManager.instance.userAvatar
        requireView().findViewById<AppCompatImageView>(R.id.commentMyAvatar).loadAvatar(myAvatar)
    }

    /**
     * Builds the address text as the location icon, two spaces, then the address.
     */
    private fun buildAddressText(address: String): SpannableStringBuilder {
        val spanUtils = SpanUtils()
        spanUtils.appendImage(R.drawable.ic_moments_location, 2)
        spanUtils.append("  ")
        spanUtils.append(address)
        return spanUtils.create()
    }

    /**
     * refresh = true resets paging and replaces the whole list; false appends the next page to the
     * current items.
     */
    private fun requestNearbyComment(refresh: Boolean) {
        if (refresh) {
            commentPagination.reset()
        }
        // Marked loading before the request and cleared on both success and error.
        commentPagination.setLoading(true)
        val liveData = commentsViewModel.nearbyCommentList(nearbyId, commentPagination)
        // Each call observes a new LiveData tied to the view's lifecycle, so its callbacks stop
        // once the view is destroyed.
        liveData.observeWithOwner(viewLifecycleOwner) {
            setOnSucceed { result ->
                commentPagination.setLoading(false)
                if (refresh) {
                    // An empty or null first page shows a single empty-state cell instead of a
                    // blank list.
                    if (result.isNullOrEmpty()) {
                        adapter.submitList(listOf(AppStatePageModel.empty()))
                    } else {
                        adapter.submitList(result)
                    }
                } else {
                    // Later pages are added after the existing rows; the placeholder check is not
                    // applied here.
                    adapter.addItems(result)
                }
            }
            setOnError {
                commentPagination.setLoading(false)
                ToastUtil.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    private fun requestNearbyDetail() {
        // Returns before showLoadingView, so no loading view is left showing on this path.
        if (TextUtils.isEmpty(nearbyId)) {
            ToastUtil.instance.showToastText(getString(R.string.network_error))
            return
        }
        showLoadingView()
        val liveData = nearbyViewModel.nearbyDetail(nearbyId, latitude, longitude)
        liveData.observeWithOwner(viewLifecycleOwner) {
            setOnSucceed { nearbyEntity ->
                if (nearbyEntity != null) {
                    bindDetail(nearbyEntity)
                }
                hiddenLoadingView()
            }
            setOnError {
                ToastUtil.instance.showToastText(getString(R.string.network_error))
                hiddenLoadingView()
            }
        }
    }

    private fun bindDetail(nearbyEntity: NearbyEntity) {
        // A null phone becomes "", which hides the call button; any non-empty value shows it.
        phoneNumber = nearbyEntity.phone ?: ""
        if (phoneNumber.isEmpty()) {
            requireView().findViewById<AppCompatImageView>(R.id.nearbyCall).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.nearbyCall).visible()
        }

        val covers = nearbyEntity.photos
        // Covers and the counter are only updated when photos is non-empty. The counter starts at
        // "1/n" because the scroll listener only rewrites it after a scroll comes to rest.
        if (covers != null && covers.isNotEmpty()) {
            coverAdapter.submitList(covers)
            requireView().findViewById<AppCompatTextView>(R.id.nearbyCoverNumberView)
                .text = "1/${covers.size}"
            requireView().findViewById<AppCompatTextView>(R.id.nearbyCoverNumberView).visible()
        }

        requireView().findViewById<AppCompatTextView>(R.id.nearbyTitle).text =
            nearbyEntity.name

        requireView().findViewById<AppCompatTextView>(R.id.nearbyScan).setViewAndCommentCount(
            nearbyEntity.getViewNumText(),
            nearbyEntity.getCommentNumText(),
            ContextCompat.getColor(requireContext(), R.color.color_1E2E50_4E5670)
        )
        requireView().findViewById<AppCompatTextView>(R.id.nearbyLocation).text =
            nearbyEntity.city
        val address = nearbyEntity.address
        // A null address leaves the address view's existing text in place.
        if (address != null) {
            requireView().findViewById<AppCompatTextView>(R.id.nearbyAddress).text =
                buildAddressText(address)
        }
        // The distance is shown as the server sends it, followed by " from you".
        requireView().findViewById<AppCompatTextView>(R.id.nearbyDistance).text =
            "${nearbyEntity.distance} from you"

        // Replaces any locally counted value with the server's number.
        commentCount = nearbyEntity.commentNum
        requireView().findViewById<AppCompatTextView>(R.id.nearbyCommentsCount).text =
            getString(R.string.nearby_comment_count, nearbyEntity.commentNum)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_nearby_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Renders the empty/status cell; its matcher accepts every AppStatePageModel, and hashCode
     * depends only on the layout id.
     */
    private class StatusCellDelegate(private val layoutRes: Int) :
        CellDelegate<AppStatePageModel, CellViewHolder<AppStatePageModel>>() {
        override fun createView(view: View): CellViewHolder<AppStatePageModel> {
            return StatusViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutRes
        }

        override fun getMatcher(): CellMatcher<AppStatePageModel> {
            return object : CellMatcher<AppStatePageModel> {
                override fun matches(position: Int, item: AppStatePageModel): Boolean {
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            return layoutRes.hashCode()
        }
    }

    /**
     * Renders comments whose isNormal() is true, using the plain-text layout.
     */
    private class CommentTextCellDelegate(private val layoutRes: Int) :
        CellDelegate<CommentModel, CellViewHolder<CommentModel>>() {
        override fun createView(view: View): CellViewHolder<CommentModel> {
            return TextCommentViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutRes
        }

        override fun getMatcher(): CellMatcher<CommentModel> {
            return object : CellMatcher<CommentModel> {
                override fun matches(position: Int, item: CommentModel): Boolean {
                    return item.isNormal()
                }
            }
        }

        override fun hashCode(): Int {
            return layoutRes.hashCode()
        }
    }

    /**
     * Renders comments whose isImageType() is true, using the image layout.
     */
    private class CommentImageCellDelegate(private val layoutRes: Int) :
        CellDelegate<CommentModel, CellViewHolder<CommentModel>>() {
        override fun createView(view: View): CellViewHolder<CommentModel> {
            return ImageCommentViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutRes
        }

        override fun getMatcher(): CellMatcher<CommentModel> {
            return object : CellMatcher<CommentModel> {
                override fun matches(position: Int, item: CommentModel): Boolean {
                    return item.isImageType()
                }
            }
        }

        override fun hashCode(): Int {
            return layoutRes.hashCode()
        }
    }

    /**
     * Renders each photo string from the detail's photos list as one page of the horizontal cover
     * pager.
     */
    private class CoverCellDelegate(private val layoutRes: Int) :
        CellDelegate<String, CellViewHolder<String>>() {
        override fun createView(view: View): CellViewHolder<String> {
            return NearbyCoverViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutRes
        }

        override fun getMatcher(): CellMatcher<String> {
            return object : CellMatcher<String> {
                override fun matches(position: Int, item: String): Boolean {
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            return layoutRes.hashCode()
        }
    }

    // Ignores clicks that follow the previous handled click within [interval] milliseconds.
    private class ShareClickListener(private val interval: Long = 0L, private val fragment: NearbyDetailFragment) : View.OnClickListener {

        /**
         * Starts at 0. elapsedRealtime counts from boot, so the first click passes unless it comes
         * within the interval right after boot.
         */
        var lastClickTime: Long = 0L

        override fun onClick(v: View?) {
            // An interval of 0 skips throttling entirely and shares on every click.
            if (interval == 0L) {
                fragment.startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(fragment.getString(R.string.string_share_with_content)), ""))
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            fragment.startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(fragment.getString(R.string.string_share_with_content)), ""))
            // The time is taken after the share chooser starts, so the interval counts from the
            // handled click.
            this.lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class CallClickListener(private val interval: Long = 0L, private val fragment: NearbyDetailFragment) : View.OnClickListener {

        var lastClickTime: Long = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. An empty phoneNumber yields "tel:".
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${fragment.phoneNumber}"))
                // Sets FLAG_ACTIVITY_NEW_TASK so the dialer is launched as a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                fragment.startActivity(intent)
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${fragment.phoneNumber}"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
            this.lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class CommentClickListener(private val interval: Long = 0L, private val fragment: NearbyDetailFragment) : View.OnClickListener {

        var lastClickTime: Long = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // Opens the comment dialog for this place with commentType 1, in the child
                // fragment manager under a fixed tag.
                CommentDialogFragment.newInstance(fragment.nearbyId, commentType = 1)
                    .show(fragment.childFragmentManager, "CommentDialogFragment")
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            CommentDialogFragment.newInstance(fragment.nearbyId, commentType = 1)
                .show(fragment.childFragmentManager, "CommentDialogFragment")
            this.lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class MapClickListener(private val interval: Long = 0L, private val fragment: NearbyDetailFragment) : View.OnClickListener {

        var lastClickTime: Long = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                // Opens the map screen at the place's coordinates from the arguments, titled with
                // nearbyName.
                MapDisplayActivity.start(
                    fragment.requireActivity,
                    fragment.mapLatitude,
                    fragment.mapLongitude,
                    fragment.nearbyName
                )
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            MapDisplayActivity.start(
                fragment.requireActivity,
                fragment.mapLatitude,
                fragment.mapLongitude,
                fragment.nearbyName
            )
            this.lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Same throttled action as MapClickListener, attached to the address text so tapping it also
     * opens the map screen.
     */
    private class AddressClickListener(private val interval: Long = 0L, private val fragment: NearbyDetailFragment) : View.OnClickListener {

        var lastClickTime: Long = 0L

        override fun onClick(v: View?) {
            if (interval == 0L) {
                MapDisplayActivity.start(
                    fragment.requireActivity,
                    fragment.mapLatitude,
                    fragment.mapLongitude,
                    fragment.nearbyName
                )
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            MapDisplayActivity.start(
                fragment.requireActivity,
                fragment.mapLatitude,
                fragment.mapLongitude,
                fragment.nearbyName
            )
            this.lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
