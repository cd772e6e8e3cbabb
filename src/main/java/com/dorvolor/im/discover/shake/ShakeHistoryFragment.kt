package com.dorvolor.im.discover.shake

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ApiResult
import app.crypto.CounterState
import app.ViewIds
import app.discover.people2.PeopleViewHolder
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.popBackStackIfMatch
import app.ui.ext.setupLoadMore
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.discover.people.PeopleNearbyViewModel
import com.dorvolor.im.widget.MultiStatusLayout

class ShakeHistoryFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity rather than this fragment, so this fragment reads the same
     * view model instance, including its latitude and longitude, as other fragments of that
     * activity.
     */
    private val viewModel by activityViewModels<PeopleNearbyViewModel>()

    /**
     * Paging state shared by the load-more hook and requestShakeHistory. A refresh resets it, and
     * load-more passes it through unchanged.
     */
    private val paging = CounterState()

    private lateinit var adapter: MultiTypeAdapter

    /**
     * Clears the shake history via the view model and shows a loading indicator until an answer
     * arrives. Both Success and End empty the adapter, so the list is cleared either way. Failure
     * leaves the rows in place and only shows the server message in a toast.
     */
    private fun loadHistory() {
        showLoading()
        viewModel.clearShakeHistory().observe(this, Observer {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    val data = it.value
                    hideLoading()
                    adapter.clearItems()
                }

                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    val code = it.code
                    val msg = it.msg
                    hideLoading()
                    adapter.clearItems()
                }

                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    val code = it.code
                    val msg = it.msg
                    hideLoading()
                    ToastHelper.instance.showToastText(msg)
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.fragment_shake_history

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar)
            .initToolbar(
                getString(R.string.name_history),
                menuRes = R.menu.menu_tool_bar_clear
            )

        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar)
            .setNavigationOnClickListener { popBackStackIfMatch(R.id.shakeHistoryFragment) }

        // Every menu item lands here, not just one, and returning true marks the click as handled.
        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar)
            .setOnMenuItemClickListener {
                loadHistory()
                return@setOnMenuItemClickListener true
            }

        // Builds an adapter with a single delegate. Tapping a row opens the contact page for that
        // user with the shake source type, and the long-click flag is ignored.
        adapter = MultiTypeAdapter.Builder().run {
            register(
                HistoryItemDelegate(R.layout.item_shake_user_history),
                object : ItemEventListener<PeopleEntity> {
                    override fun onItemEvent(
                        v: View,
                        index: Int,
                        item: PeopleEntity,
                        longClick: Boolean
                    ) {
                        // The activity may already be gone if the fragment is detached, so the
                        // launch is skipped then.
                        activity?.let {
                            ContactsInfoActivity.launch(
                                it,
                                item.userId,
                                source = RelationshipRepository.SourceType.SHAKE
                            )
                        }
                    }
                })
            build()
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = this@ShakeHistoryFragment.adapter
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            .addLinearItemDecoration()

        // The load-more hook always asks for the next page (refresh = false), so results are
        // appended to what is shown. Pull-to-refresh below passes true and replaces the list
        // instead.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setupLoadMore(offset = 3, pageHelper = paging) {
            requestShakeHistory(false)
        }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)
                .setOnRefreshListener {
                    requestShakeHistory(true)
                }

        requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout)
            .setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {

                override fun onOperate(errorType: Int) {
                    // Every other status action retries from the first page.
                    when(errorType) {
                        // Custom status action: open this app's system settings page
                        5 -> {
                            (activity)?.let {
                                val settingsIntent = Intent()
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                // A "package" URI holding the app's own package name points the
                                // settings screen at this app.
                                settingsIntent.data = Uri.fromParts("package", it.packageName, null)
                                it.startActivity(settingsIntent)
                            }
                        }

                        else -> {
                            requestShakeHistory(true)
                        }
                    }
                }

            })

        requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout)
            .setCustomView(R.layout.view_multi_status_location_error, R.id.locationErrorOperate)
    }

    /**
     * With refresh = true the paging state is reset first and the result replaces the adapter
     * contents; with false the page is appended. The paging state is enabled while the request is
     * in flight and disabled again on success and on error, and the refresh spinner is stopped in
     * both cases.
     */
    private fun requestShakeHistory(refresh: Boolean) {
        if (refresh) {
            paging.reset()
        }
        paging.setEnabled(true)
        observeWithFragment(viewModel.shakeHistoryList(paging), this) {
            setOnSucceed {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                paging.setEnabled(false)
                if (refresh) adapter.submitList(it)
                else adapter.addItems(it)
                // Checked after the list update, so a refresh that returns no rows shows the empty
                // state. A load-more page with no rows keeps the content view while earlier rows
                // remain.
                if (adapter.getItemCount() == 0) {
                    requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
            }
            setOnError {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                paging.setEnabled(false)
                // Marks the adapter as failed and switches the whole layout to its error state,
                // whose retry action leads back through the else branch above.
                adapter.setLoadFailed(true)
                requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both coordinates must be non-zero to load. For example, latitude 0.0 with longitude 30.0
        // fails the check and shows the custom location-error view instead of requesting history.
        if (viewModel.latitude != 0.0 && viewModel.longitude != 0.0) {
            requestShakeHistory(true)
        } else {
            requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setCustom()
        }
    }

    /**
     * Binds each PeopleEntity row with the layout passed in and a PeopleViewHolder.
     */
    private class HistoryItemDelegate(
        private val layoutId: Int
    ) : ItemDelegate<PeopleEntity, DelegateHolder<PeopleEntity>>() {

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(v: View): DelegateHolder<PeopleEntity> {
            return PeopleViewHolder(v)
        }

        /**
         * The matcher accepts every index and item, so each PeopleEntity in the list is drawn by
         * this delegate.
         */
        override fun getMatcher(): ItemMatcher<PeopleEntity> {
            return object : ItemMatcher<PeopleEntity> {
                override fun matches(index: Int, item: PeopleEntity): Boolean {
                    return true
                }
            }
        }

        /**
         * The hash is the layout id alone, so two delegates built with the same layout give equal
         * hash codes.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
