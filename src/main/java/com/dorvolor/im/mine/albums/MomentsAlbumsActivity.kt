/*
 * Shows moment albums in a vertical, paged list. A refresh (the first load, a swipe, or a retry
 * from the status layout) resets the pager and the cursor, then replaces the list. A load-more
 * appends the next page instead. lastMoment is the cursor: it holds the last MomentItem of the
 * newest page and is passed to the next momentAlbums request. pager.enabled is set true before
 * each request and false on either callback.
 */
package com.dorvolor.im.mine.albums

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.moments.mine.moment.MyMomentsActivity
import com.dorvolor.im.widget.MultiStatusLayout
import app.adapter.MultiTypeAdapter
import app.crypto.CounterState
import app.moments.ui.base.MyMomentsDateBinder
import app.moments.ui.base.YearBinder
import app.moments.ui.holder.MomentItem
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.utils.ToastHelper

class MomentsAlbumsActivity : BaseActivity() {

    /**
     * Shared by setupLoadMore and momentAlbums. It is reset only on a refresh.
     */
    private val pager = CounterState()

    private val viewModel by viewModels<MomentsViewModel>()

    private lateinit var adapter: MultiTypeAdapter

    /**
     * Null means the next request carries no cursor. Every refresh sets it to null, and so does
     * any page that does not end in a MomentItem.
     */
    private var lastMoment: MomentItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_albums)

        findViewById<MaterialToolbar>(ViewIds.toolbar)
            .initToolbar(
                getString(R.string.name_albums),
                R.menu.menu_tool_bar_my_moments,
            )
        findViewById<MaterialToolbar>(ViewIds.toolbar)
            .setNavigationOnClickListener { onBackPressed() }

        // Every menu item click opens MyMomentsActivity for the uid from UserDataManager.
        // Returning true marks the click as handled.
        findViewById<MaterialToolbar>(ViewIds.toolbar)
            .setOnMenuItemClickListener {
                MyMomentsActivity.start(this, UserDataManager.getInstance().uid)
                true
            }
        // Four delegates share one list: date and year binders, plus image and video cells, each
        // picked by its own matcher.
        adapter = MultiTypeAdapter.Builder()
            .register(MyMomentsDateBinder())
            .register(YearBinder())
            .register(ImageCellDelegate(R.layout.item_moments_albums_image))
            .register(VideoCellDelegate(R.layout.item_moments_albums_video))
            .build()
        // Load-more is wired twice, here on the adapter and below on the scroll helper. Both paths
        // append through loadAlbums(false).
        adapter.setLoadMoreListener(object : MultiTypeAdapter.LoadMoreListener {
            override fun onLoadMore() {
                loadAlbums(false)
            }
        })
        findViewById<RecyclerView>(ViewIds.albumsListView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.albumsListView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.albumsListView).setupLoadMore(3, pager) {
            loadAlbums(false)
        }
        findViewById<SwipeRefreshLayout>(ViewIds.albumsRefreshLayout)
            .setOnRefreshListener {
                loadAlbums(true)
            }
        findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout)
            .setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {
                // Every operation value is handled the same way: the layout shows its loading
                // state, then a full refresh runs.
                override fun onOperate(operation: Int) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout)
                        .setLoading()
                    loadAlbums(true)
                }
            })
        // The first load counts as a refresh, so it starts with a fresh pager and no cursor.
        loadAlbums(true)
    }

    /**
     * When isRefresh is true, the result replaces the list; otherwise it is appended.
     */
    private fun loadAlbums(isRefresh: Boolean) {
        if (isRefresh) {
            pager.reset()
            lastMoment = null
        }
        // Enabled while the request is in flight. Both onSucceed and onError turn it off again.
        pager.enabled = true
        viewModel.momentAlbums(pager, lastMoment, "", 4).observeWithOwner(
            this
        ) {
            onSucceed = {
                findViewById<SwipeRefreshLayout>(ViewIds.albumsRefreshLayout).isRefreshing = false
                pager.enabled = false
                if (isRefresh) {
                    adapter.submitList(it)
                } else {
                    adapter.addItems(it)
                }
                if (adapter.itemCount == 0) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
                // 更新lastMoment
                lastMoment = if (it?.isNotEmpty() == true && it.last() is MomentItem) {
                    it.last() as MomentItem
                } else null
            }
            onError = {
                findViewById<SwipeRefreshLayout>(ViewIds.albumsRefreshLayout).isRefreshing = false
                pager.enabled = false
                if (adapter.itemCount == 0) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
                }
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }
}
