/*
 * Shows a paged list of users fetched by repository.getBlackList, where tapping a row opens
 * ContactsInfoActivity for that user's id. The load-more hook and the repository call share the
 * CounterState in loadingState, so the first page and later pages all go through loadData.
 * Returning from the opened activity resets that state and reloads the list. Rows are bound by
 * UserAdapterDelegate and UserViewHolder, and the holder's click throttle feeds the item listener
 * set up in initView.
 */
package com.dorvolor.im.setting

import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import app.PagingState
import app.repository.RepositoryProvider
import app.crypto.CounterState
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setupAdapter
import app.ui.ext.setupLoadMore
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_black_list_layout.*
import kotlinx.android.synthetic.main.user_item_cell_view.view.*
import kotlinx.coroutines.launch

class BlackListFragment : BaseFragment() {

    private val repository = RepositoryProvider.getMomentsRepository()
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Paging state passed to both setupLoadMore and getBlackList; its enabled flag is raised
     * before each request.
     */
    private val loadingState = CounterState()

    override fun initView() {
        blackListView.layoutManager = LinearLayoutManager(context)
        blackListView.addLinearItemDecoration()
        adapter = blackListView.setupAdapter(UserAdapterDelegate(R.layout.user_item_cell_view), object : ItemEventListener<UserEntity> {
            override fun onItemEvent(view: View, position: Int, value: UserEntity, longClick: Boolean) {
                // Throws if the clicked user has a null id.
                openUserInfo(value.id!!)
            }
        })
        blackListView.setupLoadMore(pageHelper = loadingState){
            loadData()
        }
        // Loads the first page; later pages come from the load-more callback above.
        loadData()
    }

    private fun loadData() {
        // Set before launching; only the refresh and load-more callbacks below clear it.
        loadingState.enabled=true
        lifecycleScope.launch {
            val result = repository.getBlackList(loadingState)
            val pagination = Pagination<List<UserEntity>>()
            pagination.onRefresh = { loadingState.enabled=false
                adapter.submitList(it) }
            pagination.onLoadMore = { loadingState.enabled=false
                adapter.addItems(it) }
            pagination.onEmpty = { adapter.submitList(emptyList<UserEntity>()) }
            // Refresh replaces the adapter's list, LoadMore appends to it and Empty submits an
            // empty list; End goes to onEnd and any other state to onError.
            when (result) {
                is PagingState.Refresh -> pagination.onRefresh.invoke(result.value)
                is PagingState.LoadMore -> pagination.onLoadMore.invoke(result.value)
                is PagingState.Empty -> pagination.onEmpty.invoke()
                is PagingState.End -> pagination.onEnd.invoke()
                else -> pagination.onError.invoke()
            }
        }
    }

    fun openUserInfo(userId: String) {
        startActivityForResult(Intent(context, ContactsInfoActivity::class.java).apply {
            putExtra("USER_ID", userId)
        }, 10000, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any request and result code, resetting the shared paging state before loadData
        // fetches again.
        loadingState.reset()
        loadData()
    }

    override fun getLayoutId() = R.layout.fragment_black_list_layout

    inner class UserAdapterDelegate(private val layoutId: Int) : ItemDelegate<UserEntity, DelegateHolder<UserEntity>>() {
        override fun getLayoutId2() = layoutId

        override fun createView(view: View): DelegateHolder<UserEntity> = UserViewHolder(view)

        // Every item in this list is handled by this delegate.
        override fun getMatcher(): ItemMatcher<UserEntity> = object : ItemMatcher<UserEntity> {
            override fun matches(position: Int, data: UserEntity): Boolean {
                return true
            }
        }

        /**
         * The hash follows the layout id, so two delegates built with the same layout hash alike.
         */
        override fun hashCode() = layoutId
    }

    inner class UserViewHolder(view: View) : DelegateHolder<UserEntity>(view) {
        inner class ThrottledClickListener(
            private val delay: Long,
            private val holder: UserViewHolder
        ) : View.OnClickListener {
            /**
             * Starting at zero lets the first click through whenever elapsed realtime already
             * exceeds delay.
             */
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                // A zero delay turns throttling off and dispatches every click.
                if (delay == 0L) {
                    holder.dispatchEvent(v, holder.layoutPosition, holder.getItem(holder.layoutPosition), false)
                    return
                }
                val now = SystemClock.elapsedRealtime()
                // Drops clicks that come too soon after the last dispatched one: with delay 500, a
                // dispatch at 10000 ms blocks a click at 10300 ms, while one at 10600 ms goes
                // through.
                if (now - lastClickTime < delay) return
                // The position is read from layoutPosition at click time, not captured at bind.
                holder.dispatchEvent(v, holder.layoutPosition, holder.getItem(holder.layoutPosition), false)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        override fun bind(item: UserEntity, position: Int) {
            val avatar = itemView.avatarImg
            avatar.loadDefaultAvatarIfNeed(item.avatar, item.name)
            itemView.userNameView
                .text = item.name
            // A new listener is made on each bind, so the throttle timer starts over whenever a
            // row is rebound.
            itemView.setOnClickListener(ThrottledClickListener(500, this))
        }

    }

}
