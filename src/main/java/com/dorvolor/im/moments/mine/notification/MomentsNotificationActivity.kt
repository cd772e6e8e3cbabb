/*
 * Shows the user's moment notifications in a paged list with pull-to-refresh. All loading goes
 * through requestNotification, which shares one CounterState pager with the load-more hook. A
 * refresh resets the pager and replaces the adapter contents, while load-more appends the next
 * page. The toolbar menu asks the view model to clear notifications and reloads on success.
 * Tapping a notification that has a moments id opens its detail screen. MultiStatusLayout switches
 * between empty, content and error states, and its retry action reloads from the first page.
 */
package com.dorvolor.im.moments.mine.notification

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.moments.NotificationEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.widget.MultiStatusLayout
import app.crypto.CounterState
import app.ViewIds
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.moments.notification.NotificationAdapter
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.utils.ToastHelper

class MomentsNotificationActivity : BaseActivity() {

    private val viewModel by viewModels<MomentsViewModel>()

    /**
     * The same pager object is handed to the load-more hook and to every request, so both see one
     * paging state.
     */
    private val pager = CounterState()

    /**
     * initRecyclerView assigns this inside onCreate before the first request, so the request
     * callbacks can always use it.
     */
    private lateinit var adapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_notification)
        findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            initToolbar(getString(R.string.name_notifications),
                menuRes = R.menu.menu_tool_bar_clear)
            setNavigationOnClickListener { onBackPressed() }
            // Any menu item clears the list; returning true marks the click as handled.
            setOnMenuItemClickListener {
                clearNotifications()
                true
            }
        }

        initRecyclerView()
        requestNotification(true)
    }


    private fun clearNotifications() {
        viewModel.clearNotification().observeWithOwner(this) {
            onSucceed {
                requestNotification(true)
            }
            // When clearing fails, only a toast is shown and the current list stays as it was.
            onError {
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    private fun initRecyclerView() {
        val controller = MultiTypeAdapter.Builder()
            .register(NotificationAdapter(), ItemEventListener<NotificationEntity> { view, type, item, position ->
                val momentsId = item.momentsId
                // Notifications without a moments id do nothing when tapped.
                if (momentsId != null) {
                    MomentsDetailActivity.launch(this@MomentsNotificationActivity, momentsId)
                }
            }).build()
        adapter = controller
        findViewById<RecyclerView>(ViewIds.notifyListView).layoutManager = LinearLayoutManager(this@MomentsNotificationActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.notifyListView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.notifyListView).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.notifyListView).addLinearItemDecoration()
        // The load-more callback asks for the following page without resetting the pager.
        findViewById<RecyclerView>(ViewIds.notifyListView).setupLoadMore(3, pager) {
            requestNotification(false)
        }

        findViewById<SwipeRefreshLayout>(ViewIds.notifyRefreshLayout).setOnRefreshListener {
            requestNotification(true)
        }

        findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {
            override fun onOperate(type: Int) {
                findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setLoading()
                pager.reset()
                requestNotification(true)
            }
        })

    }

    private fun requestNotification(isRefresh: Boolean) {
        // A refresh starts again from the first page.
        if (isRefresh) {
            pager.reset()
        }
        // isEnabled is true only while a request is in flight; both outcomes set it back to false.
        pager.isEnabled = true
        viewModel.momentNotificationList(pager).observeWithOwner(this) {
            onSucceed { data ->
                findViewById<SwipeRefreshLayout>(ViewIds.notifyRefreshLayout).isRefreshing = false
                pager.isEnabled = false
                // A refresh replaces the whole list, while a later page is appended to it.
                if (isRefresh) {
                    adapter.submitList(data)
                } else {
                    adapter.addItems(data)
                }

                // The check reads the adapter after the update. A refresh that returns nothing
                // shows the empty state. A load-more that returns nothing while 10 items are
                // already shown keeps the content.
                if (adapter.itemCount == 0) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
            }
            onError {
                findViewById<SwipeRefreshLayout>(ViewIds.notifyRefreshLayout).isRefreshing = false
                pager.isEnabled = false
                // On failure, the adapter is flagged as failed and the error state is shown, even
                // if earlier pages are already on screen.
                adapter.setLoadFailed(true)
                findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
            }
        }
    }

}
