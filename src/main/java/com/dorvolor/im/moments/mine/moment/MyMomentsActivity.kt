/*
 * Shows a user's moments timeline: a header with wallpaper, avatar, name and signature over a
 * collapsing app bar, and a RecyclerView feed made of several item types. onCreate reads the
 * target user id, falling back to the signed-in uid. It then sets up the toolbar and the debounced
 * buttons, builds the adapter and starts loadUserProfile. When the profile arrives, bindUserInfo
 * fills the header and requestMyMoments(true) loads the first page, replacing the list. Load-more
 * calls requestMyMoments(false), which appends the next page using mLastMoment as the cursor.
 * pageParams and mLastMoment are the shared paging state, and pull-to-refresh resets both.
 */
package com.dorvolor.im.moments.mine.moment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ApiResult
import app.crypto.CounterState
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatarWithPlaceholder
import app.ui.ext.loadWallpaper
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.moments.ui.holder.MomentItem
import app.moments.ui.base.LimitItem
import app.moments.ui.base.MomentAudioHolder
import app.moments.ui.base.MomentDefaultHolder
import app.moments.ui.base.MomentForwardCardHolder
import app.moments.ui.base.MomentForwardHolder
import app.moments.ui.base.MomentForwardLinkHolder
import app.moments.ui.base.MomentImageHolder
import app.moments.ui.base.MomentLimitHolder
import app.moments.ui.base.MomentPhotoHolder
import app.moments.ui.base.MomentTextHolder
import app.moments.ui.base.MomentVideoHolder
import app.moments.ui.base.MyMomentsCameraBinder
import app.moments.ui.base.MyMomentsDateBinder
import app.moments.ui.base.NoDataHolder
import app.moments.ui.base.NoDataItem
import app.moments.ui.base.NotifyHolder
import app.moments.ui.base.NotifyItem
import app.moments.ui.base.YearBinder
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.discover.people.PeopleNearbyViewModel
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.moments.mine.notification.MomentsNotificationActivity
import com.dorvolor.im.moments.post.PostMomentsActivity
import kotlinx.android.synthetic.main.activity_my_moments.*

/**
 * 我的动态Activity类
 */
class MyMomentsActivity : BaseActivity() {


    // Assigned in initAdapter. onCreate calls initAdapter before loadUserProfile, so the adapter
    // exists before any request callback or click handler touches it.
    private lateinit var adapter: SimpleCellDelegateAdapter

    private val personViewModel: PeopleNearbyViewModel by viewModels()

    private val momentsViewModel: MomentsViewModel by viewModels()

    // Paging state shared by every requestMyMoments call. A refresh resets it, setLoading(true) is
    // set before each request, and either the success or the error branch sets it back to false.
    private val pageParams = CounterState()

    // Cursor for the next page: the last MomentItem of the most recent page. It is null after a
    // refresh, after an empty page, or when a page's last element is not a MomentItem.
    private var mLastMoment: MomentItem? = null

    // Set by bindUserInfo and passed to myMomentsList as peopleInfo. It stays null until the
    // profile request succeeds.
    private var user: PeopleEntity? = null

    // Replaced in onCreate by the intent extra or the signed-in uid, so the empty default is never
    // used for a request issued from this screen.
    private var userId: String = ""

    private var mIsSelf = false

    companion object {
        /**
         * The extra key "USER_ID" must match the key onCreate reads. If the extra is missing, the
         * screen falls back to the signed-in user's own moments.
         */
        fun start(context: Context, userId: String) {
            val intent = Intent(context, MyMomentsActivity::class.java)
                .apply {
                    putExtra("USER_ID", userId)
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_moments)
        //获取传过来的userId
        userId =intent.getStringExtra("USER_ID") ?: UserDataManager.instance.uid
        // mIsSelf decides the title, whether the post button shows, and how myMomentsList is
        // called.
        mIsSelf = UserDataManager.instance.isUidMatch(userId)
        // Only the signed-in user's own timeline gets a toolbar title. Other users' pages show an
        // empty title.
        val title = if(mIsSelf) getString(R.string.moments_my_moments) else ""
        toolbar.initToolbar(title)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        //标题栏菜单：发布动态（500ms内重复点击无效）
        titleMenu.setOnClickListener(object : View.OnClickListener {
            // Per-listener debounce state. A click is accepted only if at least 500 ms have passed
            // since the last accepted click, and ignored clicks do not move lastClickTime.
            // Example: clicks at 10,000, 10,300 and 10,600 ms open the post screen at 10,000 and
            // 10,600 only.
            private var lastClickTime = 0L
            private val interval = 500L

            override fun onClick(v: View) {
                if (interval == 0L) {
                    startActivity(Intent(this@MyMomentsActivity, PostMomentsActivity::class.java))
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                startActivity(Intent(this@MyMomentsActivity, PostMomentsActivity::class.java))
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
        //初始化动态列表
        initAdapter()
        //监听AppBar折叠偏移，切换标题栏样式
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, index ->
            myMomentRefreshLayout.setEnabled(index == 0)
            // The offset runs from 0 (fully expanded) down to -totalScrollRange (fully collapsed),
            // and refresh is enabled only at 0 so a pull does not fight the app bar. With a range
            // of 400, an offset of -150 gives 250 > 200, which keeps white icons. An offset of
            // -250 gives 150, which switches to black icons and the selected menu state.
            if (appBarLayout.totalScrollRange + index > (appBarLayout.totalScrollRange / 2)) {
                toolbar.setNavigationIcon(R.drawable.ic_back_white)
                titleMenu.isSelected = false
                titleText.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_back_black)
                titleMenu.isSelected = true
                titleText.setTextColor(ContextCompat.getColor(this, R.color.text_223253))
            }
            // The sum is zero only when the bar is fully collapsed. The divider is fully shown
            // then and hidden at every other offset.
            if (appBarLayout.totalScrollRange + index == 0) {
                //折叠状态
                toolbarDivider.alpha = 1.0f
            } else {
                //展开状态
                toolbarDivider.alpha = 0.0f
            }
        })
        //获取用户详细信息，并加载用户动态
        showLoadView()
        // Starts the profile-then-moments chain. The loading view shown just above is hidden
        // later, either by requestMyMoments' callbacks or by the End and Failure branches in
        // loadUserProfile.
        loadUserProfile()
        // The post button appears only on the signed-in user's own timeline, matching the mIsSelf
        // check used for the title.
        if(mIsSelf){
            titleMenu.setVisible()
        }else{
            titleMenu.setGone()
        }

        //点击头像：进入通知列表（500ms内重复点击无效）
        momentUserAvatar.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            private val interval = 500L

            // Same 500 ms debounce as the post button, with its own lastClickTime. The avatar
            // opens the notification list whatever the value of mIsSelf.
            override fun onClick(v: View) {
                if (interval == 0L) {
                    startActivity(Intent(this@MyMomentsActivity, MomentsNotificationActivity::class.java))
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                startActivity(Intent(this@MyMomentsActivity, MomentsNotificationActivity::class.java))
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    //初始化适配器
    private fun initAdapter(){

        // Each registered delegate ties an item class and a matcher to a holder and a layout. All
        // MomentItem delegates share one item class and differ only by the isKind check in their
        // matcher, so a MomentItem is drawn by the delegate whose check it passes.
        val builder = SimpleCellDelegateAdapter.Builder()

        builder.register(MyMomentsCameraBinder())

        builder.register(MyMomentsDateBinder())

        builder.register(YearBinder())

        // This matcher accepts every NoDataItem, so all of them use the no-data layout.
        builder.register(object : ItemDelegate<NoDataItem, DelegateHolder<NoDataItem>>() {

            override fun createView(view: View): DelegateHolder<NoDataItem> {
                return NoDataHolder(view)
            }

            override fun getMatcher(): ItemMatcher<NoDataItem> {
                return object : ItemMatcher<NoDataItem> {
                    override fun matches(position: Int, item: NoDataItem): Boolean {
                        return true
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_no_data
            }

            // hashCode returns the same id as getLayoutId2. Keep the two in step when the layout
            // changes.
            override fun hashCode(): Int {
                return R.layout.item_my_moments_no_data
            }

        })

        // Every LimitItem matches, and no click handler is registered for it.
        builder.register(object : ItemDelegate<LimitItem, DelegateHolder<LimitItem>>() {

            override fun createView(view: View): DelegateHolder<LimitItem> {
                return MomentLimitHolder(view)
            }

            override fun getMatcher(): ItemMatcher<LimitItem> {
                return object : ItemMatcher<LimitItem> {
                    override fun matches(position: Int, item: LimitItem): Boolean {
                        return true
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_limit
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_limit
            }

        })

        // Picked for MomentItems passing isKindZero. The click lambda opens MomentsDetailActivity
        // with the item's id, and the MomentItem delegates below follow the same pattern.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentAudioHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindZero()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_text
            }

            // Like the no-data delegate, every delegate here returns its layout id from both
            // getLayoutId2 and hashCode. A new delegate should keep the two equal.
            override fun hashCode(): Int {
                return R.layout.item_my_moments_text
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })

        // Picked for MomentItems passing isKindOne, drawn with MomentImageHolder.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentImageHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindOne()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_image
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_image
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })


        // Picked for MomentItems passing isKindTwo, drawn with MomentVideoHolder.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentVideoHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindTwo()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_video
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_video
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })

        // Picked for MomentItems passing isKindReportThree, using the forward-text layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentForwardCardHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindReportThree()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_forward_text
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_forward_text
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })

        // Picked for MomentItems passing isKindReportOne, using the forward-image layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentForwardHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindReportOne()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_forward_image
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_forward_image
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })

        // Picked for MomentItems passing isKindReportTwo, using the forward-video layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentForwardLinkHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindReportTwo()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_forward_video
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_forward_video
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })


        // Picked for MomentItems passing isKindOverdueReport, using the forward-expired layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentPhotoHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindOverdueReport()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_forward_expired
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_forward_expired
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })


        // Picked for MomentItems passing isKindDeletedReport, using the forward-delete layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentTextHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindDeletedReport()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_forward_delete
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_forward_delete
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })

        // Picked for MomentItems passing isKindOverdue, using the expired layout.
        builder.register(object : ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

            override fun createView(view: View): DelegateHolder<MomentItem> {
                return MomentDefaultHolder(view)
            }

            override fun getMatcher(): ItemMatcher<MomentItem> {
                return object : ItemMatcher<MomentItem> {
                    override fun matches(position: Int, item: MomentItem): Boolean {
                        return item.isKindOverdue()
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_expired
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_expired
            }

        },{ _, _, data, _ ->
            MomentsDetailActivity.launch(this, data.id)
        })
        //面板新消息
        builder.register(object : ItemDelegate<NotifyItem, DelegateHolder<NotifyItem>>() {

            override fun createView(view: View): DelegateHolder<NotifyItem> {
                return NotifyHolder(view)
            }

            // Every NotifyItem matches. Its click handler below removes the item and opens the
            // notification list.
            override fun getMatcher(): ItemMatcher<NotifyItem> {
                return object : ItemMatcher<NotifyItem> {
                    override fun matches(position: Int, item: NotifyItem): Boolean {
                        return true
                    }
                }
            }

            override fun getLayoutId2(): Int {
                return R.layout.item_my_moments_new_notify
            }

            override fun hashCode(): Int {
                return R.layout.item_my_moments_new_notify
            }

        },{ _, position, _, _ ->
            //删除当前的通知item
            if(position >= 0 && position < adapter.itemCount) {
                // The bounds check above guards against a position that is no longer valid. The
                // type check here ensures that only a NotifyItem is removed, never another row
                // that has moved into that position. notifyItemRemoved updates just that row
                // instead of rebinding the whole list.
                val item = adapter.items.get(position)
                if (item is NotifyItem) {
                    adapter.items.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }

            //点击后，跳转到信息列表界面
            startActivity(Intent(this, MomentsNotificationActivity::class.java))
        })

        // Scrolling to the end calls requestMyMoments(false), which appends the page that follows
        // mLastMoment.
        adapter = builder.build()
        adapter.setLoadMoreListener {
            requestMyMoments(false)
        }
        momentsListView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        momentsListView.adapter = adapter
        // The feed's size does not depend on its contents, so item changes do not force the
        // RecyclerView to re-measure itself.
        momentsListView.setHasFixedSize(true)

        //下拉刷新
        myMomentRefreshLayout.setOnRefreshListener {
            // Pulling down reloads from the first page and replaces the current items.
            requestMyMoments(true)
        }
    }

    //绑定页面中用户的信息
    private fun bindUserInfo(user: PeopleEntity) {
        // Kept so later page requests can pass it as peopleInfo. A null background or avatar
        // leaves the current image in place instead of clearing it.
        this.user = user
        user.background?.let {
            momentWallpaper.loadWallpaper(it)
        }
        user.avatar?.let {
            momentUserAvatar.loadAvatarWithPlaceholder(it)
        }
        momentUserName.text = user.name
        momentUserSign.text = user.signature
    }


    //获取当前用户的个人信息
    private fun loadUserProfile(){
        // Each emission is handled in turn. Success binds the header and then loads the first page
        // of moments. End shows the message it carries, and Failure shows a generic network error.
        // Both of these only hide the loader.
        personViewModel.peopleInfo(userId).observe(this) {
            // The checks are independent ifs, so an emission runs only the branch whose type it
            // has. Success does not hide the loader here: requestMyMoments hides it once the
            // moments arrive. If the profile fails, no moments are requested at all.
            if (it is ApiResult.Success) {
                Log.d("fetch", "--------onSuccess---------->")
                bindUserInfo(it.value)

                requestMyMoments(true)
            }
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                hideLoading()
                ToastHelper.showToastText(it.msg)
            }
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                hideLoading()
                ToastHelper.showToastText(getString(R.string.network_error))
            }
        }
    }

    //获取当前用户动态信息列表
    private fun requestMyMoments(isRefresh: Boolean) {
        // A refresh clears the paging state and the cursor, so the request starts from the first
        // page.
        if (isRefresh) {
            pageParams.reset()
            mLastMoment = null
        }
        // Marks a request in flight. Both the success and the error callbacks must clear this
        // flag, or paging stays stuck in the loading state.
        pageParams.setLoading(true)
        // Passes the current cursor, the target user, whether it is the signed-in user, and the
        // loaded profile. On the first call from loadUserProfile the cursor is null and the
        // profile is already bound.
        momentsViewModel.myMomentsList(pageParams, mLastMoment, userId, isSelf = mIsSelf, peopleInfo = user).observeWithOwner(owner = this) {
            onSucceed { list ->
                hideLoadingView()
                myMomentRefreshLayout.isRefreshing = false
                pageParams.setLoading(false)
                // A refresh replaces the whole list through submitList, while a load-more appends
                // to the existing items.
                if(isRefresh){
                    adapter.submitList(list)
                }else{
                    adapter.addItems(list)
                }
                // The cursor becomes the last element if it is a MomentItem. Example: a 10-item
                // page ending with a MomentItem sets the cursor to item 10. A page that ends with
                // any other item type, or an empty page, sets it to null.
                mLastMoment = if (list.size > 0) (list[list.size - 1] as? MomentItem) else null
            }

            // The list and cursor are left as they were, so a later load-more asks again from the
            // same cursor. Only the spinners and the loading flag are reset.
            onError {
                hideLoadingView()
                myMomentRefreshLayout.isRefreshing = false
                pageParams.setLoading(false)
                ToastHelper.showToastText(getString(R.string.network_error))
            }
        }
    }

}
