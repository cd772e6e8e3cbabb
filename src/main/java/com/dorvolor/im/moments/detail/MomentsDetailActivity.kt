/*
 * Shows one moment in detail, using the id and list position passed in the launching Intent, with
 * tabs for its likes, comments and forwards. onCreate sets up the toolbar, tabs and comment bar,
 * then requests the moment; the reply is inflated into a ViewStub that bindMoment or
 * showExpiredStub fills. Likes, comments and forwards made here raise counts on currentMoment,
 * refresh the matching tab and set mOperateExecute. On back, those counts go back to the caller as
 * a MomentOperateVo result. Video playback follows the activity's pause, resume and destroy.
 */
package com.dorvolor.im.moments.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.IntentUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import app.ui.TitledFragmentAdapter
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.base.dialog.TmmPromptDialog
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.observeWithOwner
import com.dorvolor.im.moments.component.MomentView
import com.dorvolor.im.moments.detail.comments.CommentDialogFragment
import com.dorvolor.im.moments.detail.comments.CommentsViewModel
import com.dorvolor.im.moments.detail.comments.MomentsCommentFragment
import com.dorvolor.im.moments.detail.forwards.MomentsForwardFragment
import com.dorvolor.im.moments.detail.likes.MomentsLikeFragment
import com.dorvolor.im.moments.list.MomentOperateVo
import app.media.GridListener
import app.moments.ui.holder.MomentItem
import app.device.orientation.ProxyManager
import app.status.VideoPlayerListener
import app.utils.ToastHelper
import com.dorvolor.im.widget.MultiStatusLayout

class MomentsDetailActivity : BaseActivity() {

    /**
     * Holds currentMoment, which bindMoment sets and the comment, forward and like handlers
     * update; it stays null if the moment is expired or missing.
     */
    private val momentsViewModel: MomentsViewModel by viewModels()
    private val commentsViewModel: CommentsViewModel by viewModels()

    /**
     * Set only when the inflated layout root is a MomentView; its counters are refreshed in place
     * as comments, forwards and likes happen.
     */
    private var mMomentView: MomentView? = null
    private var mCurrentVideoView: BaseVideoView? = null
    /**
     * Becomes true after any like, comment or forward here; onBackPressed returns the new counts
     * to the caller only when it is set.
     */
    private var mOperateExecute: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_detail)
        findViewById<MaterialToolbar>(R.id.momentDetailToolbar).run {
            // The collection item toggles the favourite star through collection(); the more item
            // opens a share chooser with a fixed text and an empty chooser title.
            initToolbar(getString(R.string.name_moments), R.menu.menu_tool_bar_moments_detail,
                iconTint = R.color.text_title_color)
            setNavigationOnClickListener { onBackPressed() }
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.collection -> collection(menuItem)

                    R.id.more -> startActivity(
                        Intent.createChooser(
                            IntentUtils.getShareTextIntent(getString(R.string.string_share_with_content)), ""
                        )
                    )
                }
                true
            }
        }

        setupTabs()
        // Taps within 500 ms of the last accepted tap are dropped. For example, taps at 1000, 1300
        // and 1600 ms open the dialog at 1000 and 1600 only, because lastClickTime is set only
        // after a tap is accepted.
        findViewById<LinearLayoutCompat>(R.id.commentContainer).setOnClickListener(object : View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (interval == 0L) {
                    showCommentDialog()
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
                showCommentDialog()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        requestMomentDetail()

        val avatar = UserDataManager.instance.userAvatar
        findViewById<AppCompatImageView>(R.id.commentMyAvatar).loadAvatar(avatar)

        // Each emission counts as exactly one new comment: commentNum goes up by one whatever the
        // payload holds. Nothing happens while no moment is bound.
        commentsViewModel.commentsData.observe(this, Observer {
            momentsViewModel.currentMoment?.run {
                commentNum++
                mMomentView?.updateCommentNumber(commentNum)
                updateTabCount(1, commentNum)
                mOperateExecute = true
            }
        })
    }

    override fun onDestroy() {
        // Clearing the listener stops MomentView from calling back into this finishing activity;
        // stopping playback frees the player before the views go.
        mMomentView?.setMomentOperateListener(null)
        mCurrentVideoView?.stopPlayback()
        mCurrentVideoView = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so counts change only after a confirmed
        // forward.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // returned from forwarding the moment
            2200 -> {
                momentsViewModel.currentMoment?.run {
                    forwardNum++
                    mMomentView?.updateRePostNumber(forwardNum)
                    // Tab 2 is the forwards tab in the order setupTabs builds them.
                    updateTabCount(2, forwardNum)
                    momentsViewModel.notificationCount.value = 2
                    mOperateExecute = true
                }
            }
        }
    }

    override fun onBackPressed() {
        if (mOperateExecute) {
            momentsViewModel.currentMoment?.run {
                val intent = Intent()
                val detail =
                    MomentOperateVo(4, id, itemType, agreeNum, commentNum, forwardNum)
                intent.putExtra(RESPONSE_MOMENT_OPERATE, detail)
                setResult(Activity.RESULT_OK, intent)
            }
        }
        super.onBackPressed()
    }

    fun collection(menuItem: MenuItem) {
        // With no MOMENT_ID extra nothing happens and no loading is shown.
        intent.getStringExtra("MOMENT_ID")?.let { momentId ->
            showLoading()
            momentsViewModel.collection(momentId).observeWithOwner(this) {
                onSucceed {
                    hideLoading()
                    // A result of 1 means collected and gives the yellow star; any other value
                    // gives the black one. Loading is hidden on both success and error.
                    if (it == 1) {
                        menuItem.setIcon(R.drawable.ic_start_yellow)
                    } else {
                        menuItem.setIcon(R.drawable.ic_start_black)
                    }
                }
                onError {
                    hideLoading()
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
        }
    }

    fun setupTabs() {
        // A missing id becomes an empty string, so the three tab fragments are still created.
        val momentId = intent.getStringExtra("MOMENT_ID") ?: ""
        val fragmentAdapter = TitledFragmentAdapter(supportFragmentManager, lifecycle).apply {
            val likeFragment = MomentsLikeFragment.newInstance(momentId)
            // Tabs start at count 0 and are renamed by updateTabCount once the moment arrives.
            // Indices 0, 1 and 2 here (likes, comments, forwards) are the positions updateTabCount
            // and the result handlers use.
            addFragment(likeFragment, getString(R.string.moment_tab_likes, 0))

            val commentFragment = MomentsCommentFragment.newInstance(momentId)
            addFragment(commentFragment, getString(R.string.moment_tab_comments, 0))

            val forwardFragment = MomentsForwardFragment.newInstance(momentId)
            addFragment(forwardFragment, getString(R.string.moment_tab_forwards, 0))
        }

        findViewById<ViewPager2>(R.id.momentViewPager).adapter = fragmentAdapter
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.momentTabLayout),
            findViewById<ViewPager2>(R.id.momentViewPager)
        ) { _, _ -> }.attach()
        val tabLayout = findViewById<TabLayout>(R.id.momentTabLayout)
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.text = fragmentAdapter.getTitle(i)
        }

        // Opens on the comments tab.
        findViewById<ViewPager2>(R.id.momentViewPager).currentItem = 1
    }

    fun requestMomentDetail() {
        intent.getStringExtra("MOMENT_ID")?.let { momentId ->
            momentsViewModel.momentDetail(momentId).observeWithOwner(this) {
                onSucceed { resultSet ->
                    findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setContent()
                    resultSet.data?.run {
                        // 200: the moment has expired
                        if (kind == 200) {
                            showExpiredStub()
                        } else {
                            bindMoment(this)
                        }
                    }
                    // A successful reply without data is treated as a deleted moment.
                    if (resultSet.data == null) {
                        showDeletedDialog()
                    }
                }
                onError {
                    findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setError()
                }
            }
        }
    }

    fun bindMoment(moment: MomentItem) {
        // Defaults to -1 when no position was passed. The moment is stored before the deleted
        // check so onBackPressed can still build a result for it.
        moment.itemType = intent.getIntExtra("MOMENT_POSITION", -1)
        momentsViewModel.currentMoment = moment
        if (moment.isDeleted()) {
            showDeletedDialog()
            return
        }

        // The kind chooses the layout inflated into the stub; any kind not listed, including 200
        // if it reaches here, falls back to item_moments_expired.
        when (moment.kind) {
            0 -> setStub(R.layout.item_moments_text)

            1 -> setStub(R.layout.item_moments_image)

            2 -> setStub(R.layout.item_moments_detail_video)

            3 -> setStub(R.layout.item_moments_ad_image)

            201 -> setStub(R.layout.item_moments_forward_expired)

            202 -> setStub(R.layout.item_moments_forward_delete)

            100 -> setStub(R.layout.item_moments_forward_text)

            101 -> setStub(R.layout.item_moments_forward_image)

            102 -> setStub(R.layout.item_moments_detail_forward_video)

            else -> setStub(R.layout.item_moments_expired)
        }
        // A ViewStub can only be inflated once and then leaves the hierarchy, so this method and
        // showExpiredStub can run at most once, together, per activity.
        findViewById<ViewStub>(R.id.momentDetailStub).inflate()
        val rootView = findViewById<View>(R.id.momentDetailView)
        var videoUrl = ""
        // Only kinds 2 and 102 get a player, and each takes the first media URL: the moment's own
        // list for 2, the forwarded moment's list for 102. A null or empty list leaves videoUrl
        // empty; every other kind leaves mCurrentVideoView null.
        mCurrentVideoView = when (moment.kind) {
            2 -> {
                videoUrl = moment.mediaList?.run {
                    if (isNotEmpty()) this[0].url else ""
                } ?: ""
                rootView.findViewById<BaseVideoView>(R.id.momentDetailVideo)
            }

            102 -> {
                videoUrl = moment.reports?.mediaList?.run {
                    if (isNotEmpty()) this[0].url else ""
                } ?: ""
                rootView.findViewById<BaseVideoView>(R.id.detailForwardVideo)
            }
            else -> null
        }

        // The callback reads videoUrl when playback fails, by which point it holds the URL chosen
        // above, and hands it to VideoPlayActivity.
        mCurrentVideoView?.setEventHandler(VideoPlayerListener(object : VideoPlayerListener.PlaybackCallback {
            override fun onPlaybackError() {
                VideoPlayActivity.start(this@MomentsDetailActivity, videoUrl, true)
            }

            override fun onPlaybackStopped() {
                mCurrentVideoView?.stop()
            }
        }))

        if (rootView is MomentView) {
            mMomentView = rootView
            rootView.setMomentVo(moment)
            mMomentView?.run {
                // Uses the same 500 ms tap filter as the bottom comment bar.
                findViewById<View>(R.id.momentComment)?.setOnClickListener(object : View.OnClickListener {
                    private val interval = 500L
                    private var lastClickTime = 0L

                    override fun onClick(v: View) {
                        if (interval == 0L) {
                            showCommentDialog()
                            return
                        }
                        if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
                        showCommentDialog()
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                })
                setMomentOperateListener(object : GridListener {
                    // position is the tab to refresh and agreeNum the new like total reported by
                    // MomentView, e.g. (0, 5) renames the likes tab with 5.
                    override fun onItemSelected(position: Int, agreeNum: Int) {
                        momentsViewModel.currentMoment?.agreeNum = agreeNum
                        updateTabCount(position, agreeNum)
                        momentsViewModel.notificationCount.value = 0
                        mOperateExecute = true
                    }
                })
            }
        }
        // When ProxyManager reports a usable proxy, the player is stopped right after binding.
        if (ProxyManager.isProxyUsable()) {
            mCurrentVideoView?.stop()
        }

        // Puts the fetched counts on all three tab titles.
        updateTabCount(0, moment.agreeNum)
        updateTabCount(1, moment.commentNum)
        updateTabCount(2, moment.forwardNum)

        // Only the collected state changes the icon here; otherwise the menu's default icon stays.
        if (moment.isCollected()) {
            findViewById<MaterialToolbar>(R.id.momentDetailToolbar).menu?.findItem(R.id.collection)
                ?.setIcon(R.drawable.ic_start_yellow)
        }
    }

    private fun setStub(layoutResId: Int) {
        // Must be set before momentDetailStub is inflated; it has no effect afterwards.
        findViewById<ViewStub>(R.id.momentDetailStub).layoutResource = layoutResId
    }

    fun showExpiredStub() {
        // This path never sets currentMoment or sets mMomentView, so comment taps do nothing
        // and counts are not updated from a moment.
        findViewById<ViewStub>(R.id.momentDetailStub).layoutResource = R.layout.item_moments_expired
        findViewById<ViewStub>(R.id.momentDetailStub).inflate()
    }

    fun updateTabCount(position: Int, count: Int) {
        val tabLayout = findViewById<TabLayout>(R.id.momentTabLayout)
        // Positions outside the existing tabs are ignored, so a bad index from a listener cannot
        // throw. updateTabCount(1, 7) sets the comments title formatted with 7.
        if (position < 0 || tabLayout.tabCount <= position) return
        val title = when (position) {
            0 -> getString(R.string.moment_tab_likes, count)

            1 -> getString(R.string.moment_tab_comments, count)

            2 -> getString(R.string.moment_tab_forwards, count)

            else -> ""
        }
        tabLayout.getTabAt(position)?.text = title
    }

    fun showCommentDialog(parentId: String = "") {
        // Without a bound moment the id is empty and no dialog opens. parentId is passed through
        // unchanged, empty by default.
        val momentId = momentsViewModel.currentMoment?.id ?: ""
        if (!TextUtils.isEmpty(momentId)) {
            val fragment = CommentDialogFragment.newInstance(momentId, parentId)
            fragment.show(supportFragmentManager, CommentDialogFragment::class.java.simpleName)
        }
    }

    fun showDeletedDialog() {
        val commentDialog = TmmPromptDialog(this)
        commentDialog.setPromptText(
            getString(R.string.prompt_title_tip),
            getString(R.string.moments_has_been_deleted)
        )
        // The OK button uses the same 500 ms tap filter, then closes the prompt and leaves through
        // onBackPressed, so any counts changed before the prompt are still returned.
        commentDialog.getOkButton().setOnClickListener(object : View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (interval == 0L) {
                    commentDialog.dismiss()
                    onBackPressed()
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
                commentDialog.dismiss()
                onBackPressed()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
        commentDialog.showPopupWindow()
    }

    override fun onPause() {
        super.onPause()
        // 6: playback completed
        if (mCurrentVideoView?.state != 6) {
            if (mCurrentVideoView?.isInPlaybackState == true) {
                mCurrentVideoView?.pause()
            } else {
                mCurrentVideoView?.stop()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 6: playback completed
        if (mCurrentVideoView?.state != 6) {
            // Only a player still in a playback state is resumed; a stopped or finished one stays
            // put.
            if (mCurrentVideoView?.isInPlaybackState == true) {
                mCurrentVideoView?.resume()
            }
        }
    }

    companion object {
        /**
         * startForResult and startFromFragment use this request code, so the caller's
         * onActivityResult can match it and call getOperateResult.
         */
        const val REQUEST_MOMENT_DETAIL = 999
        const val RESPONSE_MOMENT_OPERATE = "RESPONSE_MOMENT_OPERATE"

        /**
         * Returns null when the intent is null or has no operate extra, e.g. after backing out
         * without any like, comment or forward.
         */
        fun getOperateResult(intent: Intent?): MomentOperateVo? =
            intent?.getParcelableExtra<MomentOperateVo>(RESPONSE_MOMENT_OPERATE)

        /**
         * position defaults to -1 and comes back as itemType in the operate result.
         */
        fun startForResult(activity: Activity, id: String, position: Int = -1) {
            val intent = Intent(activity, MomentsDetailActivity::class.java)
            intent.putExtra("MOMENT_ID", id)
            intent.putExtra("MOMENT_POSITION", position)
            activity.startActivityForResult(intent, REQUEST_MOMENT_DETAIL)
        }

        /**
         * Starts without asking for a result, so any counts set on back are not delivered to the
         * starter.
         */
        fun launch(activity: Context, id: String, position: Int = -1) {
            val intent = Intent(activity, MomentsDetailActivity::class.java)
            intent.putExtra("MOMENT_ID", id)
            intent.putExtra("MOMENT_POSITION", position)
            activity.startActivity(intent)
        }

        fun startFromFragment(fragment: Fragment, id: String, position: Int) {
            val intent = Intent(fragment.activity, MomentsDetailActivity::class.java)
            intent.putExtra("MOMENT_ID", id)
            intent.putExtra("MOMENT_POSITION", position)
            fragment.startActivityForResult(intent, REQUEST_MOMENT_DETAIL)
        }
    }
}
