/*
 * Builds the moments home screen: a toolbar with post and search actions, a four-tab strip kept in
 * step with a ViewPager2 of child feeds, an app bar whose scroll fades a shadow view, and a header
 * row showing an unread count and up to three avatars. The tab strip and the pager drive each
 * other: picking a tab sets the pager's page, and a page change sets the current tab and stops the
 * shared ListPlayer. initView creates the adapter and onActivityCreated then fills it, so initView
 * must run first. Each onResume asks the activity-scoped MomentsViewModel for notifications again,
 * and the other lifecycle callbacks pause, release or stop the ListPlayer. Toolbar touches go to a
 * gesture detector whose double tap writes the current page index into the view model.
 */
package com.dorvolor.im.moments.list.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.moments.MomentsNotificationEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.moments.list.favorites.MomentsFavoritesFragment
import com.dorvolor.im.moments.list.friends.MomentsFriendsFragment
import com.dorvolor.im.moments.list.topics.MomentsTopicListFragment
import com.dorvolor.im.moments.list.trending.MomentsTrendingFragment
import com.dorvolor.im.moments.mine.moment.MyMomentsActivity
import com.dorvolor.im.moments.post.PostMomentsActivity

import app.shared.core.moments.media.player.ListPlayer
import moments.operate.TitleItem
import app.ui.TitledFragmentAdapter
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper

/**
 * Implements both gesture interfaces so this one object can be given to GestureDetectorCompat as
 * its listener and as its double-tap listener.
 */
class MomentsListFragment : BaseFragment(), GestureDetector
    .OnGestureListener, GestureDetector.OnDoubleTapListener {

    // Created in initView and filled in onActivityCreated; being lateinit, any read before
    // initView throws.
    private lateinit var mViewPagerAdapter: TitledFragmentAdapter
    private lateinit var mDetector: GestureDetectorCompat

    // Scoped to the host activity, so values written here, such as notificationCount and
    // commentCount, can be observed by other fragments of the same activity.
    private val viewModel by activityViewModels<MomentsViewModel>()

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the player is attached to the host activity again each time the
        // fragment becomes visible.
        ListPlayer.get().attachActivity(requireActivity)
    }

    override fun getLayoutId(): Int = R.layout.fragment_moments_list

    override fun initView() {

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(
            getString(R.string.name_moments),
            R.menu.menu_tool_bar_moments,
            navIcon = 0
        )
        // The listener returns true for every item, so a click is reported as handled even when
        // its id matches neither branch.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.camera -> {
                    PostMomentsActivity.start(this)
                }

                R.id.search -> {
                    activity?.let { context ->
                        MomentSearchActivity.start(context, "")
                    }
                }
            }

            true
        }

        // The tab order here must match the order in which onActivityCreated adds fragments,
        // because a tab position is used directly as a pager index and the reverse.
        val titles = ArrayList<CustomTabEntity>()
        titles.add(TitleItem(getString(R.string.moments_trending)))
        titles.add(TitleItem(getString(R.string.moments_friends)))
        titles.add(TitleItem(getString(R.string.moments_topics)))
        titles.add(TitleItem(getString(R.string.moments_favorites)))
        requireView().findViewById<CommonTabLayout>(R.id.momentTabLayout).setTabData(titles)
        requireView().findViewById<CommonTabLayout>(R.id.momentTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.momentViewPager).currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        mViewPagerAdapter = TitledFragmentAdapter(childFragmentManager, lifecycle)
        requireView().findViewById<ViewPager2>(R.id.momentViewPager).adapter = mViewPagerAdapter
        // Keeps the tab strip on the shown page and stops the shared player whenever the page
        // changes.
        requireView().findViewById<ViewPager2>(R.id.momentViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CommonTabLayout>(R.id.momentTabLayout).currentTab = position
                ListPlayer.get().stopPlayback()
            }
        })

        requireView().findViewById<AppBarLayout>(R.id.momentAppBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset runs from 0 when expanded down to minus totalScrollRange when
                // collapsed; with a range of 200, offset 0 gives alpha 1.0, offset -100 gives 0.5
                // and offset -200 gives 0.
                val curPercentage = (verticalOffset + appBarLayout.totalScrollRange).toFloat() / appBarLayout.totalScrollRange
                requireView().findViewById<View>(R.id.momentShadowView).alpha = curPercentage
            }
        })

        // ignores clicks that come within the interval of the last handled one
        requireView().findViewById<LinearLayoutCompat>(R.id.myMomentsContainer).setOnClickListener(object :View.OnClickListener {
            // These fields live inside the anonymous listener, so this click target keeps its own
            // time of the last handled click.
            private val interval = 500L
            private var lastClickTime: Long = 0

            override fun onClick(v: View) {
                if (interval == 0L) {
                    startActivity(Intent(activity, MyMomentsActivity::class.java))
                    return
                }
                val cur = SystemClock.elapsedRealtime()
                // With the last launch at 10000 ms, a click at 10300 ms is dropped (300 < 500),
                // while one at 10600 ms opens the screen.
                if (cur - lastClickTime < interval) return
                startActivity(Intent(activity, MyMomentsActivity::class.java))
                // The time is read after startActivity returns, so the 500 ms window counts from
                // the end of that call.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        mDetector = GestureDetectorCompat(requireActivity, this)
        mDetector.setOnDoubleTapListener(this)
        // The listener returns whatever the detector returns, so the toolbar consumes each touch
        // that the detector reports as handled.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnTouchListener { v, event -> mDetector.onTouchEvent(event) }

    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These four adds must follow the tab titles set in initView, trending, friends, topics,
        // favorites, so tab and page indices line up.
        mViewPagerAdapter.addFragment(MomentsTrendingFragment(), "")
        mViewPagerAdapter.addFragment(MomentsFriendsFragment(), "")
        mViewPagerAdapter.addFragment(MomentsTopicListFragment(), "")
        mViewPagerAdapter.addFragment(MomentsFavoritesFragment(), "")

    }

    // Called from every onResume, so each resume calls momentNotification() again and attaches
    // another observer; the observers are tied to viewLifecycleOwner and end with the view.
    private fun requestMyMoments() {
        val detailLiveData = viewModel.momentNotification()
        detailLiveData.observeWithOwner(viewLifecycleOwner) {
            // A null success payload is ignored, which leaves the header exactly as it was.
            setOnSucceed { absentLiveData ->
                absentLiveData?.let { entity ->

                    bindNotification(entity)
                }

            }

            setOnError {
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    // The unread label shows notificationCount whenever userList is non-empty; avatars fill from
    // the first slot, so a list of 2 shows first and second and hides third, and entries past
    // index 2 are never shown.
    private fun bindNotification(notification: MomentsNotificationEntity) {
        if (notification.userList.size > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.momentUnRead).text = notification.notificationCount
            requireView().findViewById<AppCompatTextView>(R.id.momentUnRead).setVisible()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.momentUnRead).setGone()
        }

        if (notification.userList.size >= 3) {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).loadAvatar(notification.userList[2])
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).setVisible()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).setGone()
        }

        if (notification.userList.size >= 3) {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).loadAvatar(notification.userList[2])
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).setVisible()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarThird).setGone()
        }

        if (notification.userList.size >= 2) {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarSecond).loadAvatar(notification.userList[1])
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarSecond).setVisible()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarSecond).setGone()
        }

        if (notification.userList.size >= 1) {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarFirst).loadAvatar(notification.userList[0])
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarFirst).setVisible()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.momentAvatarFirst).setGone()
        }
    }



    // Pausing is skipped only while playerState is 6.
    override fun onPause() {
        super.onPause()
        if (ListPlayer.get().playerState != 6) {
            ListPlayer.get().pause()
        }
    }

    // Re-requesting here refreshes the header each time the user comes back to this screen.
    override fun onResume() {
        super.onResume()
        requestMyMoments()
        if (ListPlayer.get().isInPlaybackState) {
            ListPlayer.get().release()
        }
    }

    // Only RESULT_OK results go on; for request 1034 a null intent or a missing extra becomes 0
    // and changes nothing, while an extra of 3 sets notificationCount to 3.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1034 -> {
                val result = data?.getIntExtra("RESPONSE_POST_RESULT", 0) ?: 0
                if (result > 0) {
                    viewModel.notificationCount.value = result
                }
            }
        }
    }

    // Stops any playback and detaches the adapter from the pager when the view is destroyed.
    override fun onDestroyView() {
        super.onDestroyView()
        ListPlayer.get().stopPlayback()
        requireView().findViewById<ViewPager2>(R.id.momentViewPager).adapter = null
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        timber.log.Timber.d("onSingleTapConfirmed")
        return true
    }

    // Logs and returns true, which marks the tap as consumed.
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        timber.log.Timber.d("onSingleTapUp")
        return true
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        timber.log.Timber.d("onDoubleTap")
        // a double tap on the toolbar publishes the index of the current page
        viewModel.commentCount.value = requireView().findViewById<ViewPager2>(R.id.momentViewPager).currentItem
        return true
    }

    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        timber.log.Timber.d("onDoubleTapEvent")
        return true
    }

    // Returning true from onDown lets the detector keep tracking the touch sequence, which it
    // needs before it can report the double tap that onDoubleTap acts on.
    override fun onDown(event: MotionEvent): Boolean {
        timber.log.Timber.d("onDown")
        return true
    }

    override fun onShowPress(event: MotionEvent) {
        timber.log.Timber.d("onShowPress")

    }

    override fun onScroll(event1: MotionEvent, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        timber.log.Timber.d("onScroll")
        return true
    }

    override fun onLongPress(event: MotionEvent) {
        timber.log.Timber.d("onLongPress")
    }

    override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        timber.log.Timber.d("onFling")
        return true
    }
}
