/*
 * Shows a paged list of applets, either every applet with keyword search or only the user's
 * collected ones, chosen by an int extra read in onCreate. onCreate wires the toolbar, the search
 * view, a two-delegate adapter and load-more on scroll, then sends the first request. Both request
 * methods share one CounterState: a refresh resets it, setEnabled(true) is called before each
 * request and setEnabled(false) when a success or error arrives, and the result either replaces or
 * extends the adapter's items. In the collected mode a long press asks for confirmation, then
 * removes the collection on the server and drops the row locally.
 */
package com.dorvolor.im.discover.applets.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ApiResult
import app.crypto.CounterState
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setupLoadMore
import i.t.d.i.applets.AppletsViewHolder
import i.t.d.i.applets.MineApplets
import i.t.d.i.applets.MineAppletsViewHolder
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.discover.applets.AppletsActivity
import com.dorvolor.im.discover.applets.AppletsViewModel
import com.dorvolor.im.view.CommonSearchView
import com.dorvolor.im.view.DialogCommon
import com.dorvolor.im.widget.MultiStatusLayout

class AppletsListActivity : BaseActivity() {
    companion object {
        const val APPLETS_TYPE_ALL: Int = 0
        const val APPLETS_TYPE_MINE: Int = 1

        /**
         * The type travels under the "TYPE" key and is read back in onCreate with APPLETS_TYPE_ALL
         * as default; any int other than APPLETS_TYPE_MINE gives the full list.
         */
        fun start(context: Context, type: Int = APPLETS_TYPE_ALL) {
            val intent = Intent(context, AppletsListActivity::class.java)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }

    /**
     * Every branch tests only for APPLETS_TYPE_MINE, so every other value behaves as the full
     * list.
     */
    private var mType: Int = APPLETS_TYPE_ALL
    private val viewModel by viewModels<AppletsViewModel>()
    /**
     * One paging state is used by both request methods and by the load-more helper; refresh
     * requests reset it to start from the first page.
     */
    private val pageParams = CounterState()
    /**
     * Only requestAppletsAll sends this keyword; closing the search sets it back to empty to list
     * everything again.
     */
    private var mKeyword: String = ""
    private lateinit var mAdapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applets_list)

        findViewById<MaterialToolbar>(ViewIds.toolbar)
            .initToolbar(getString(R.string.str_applets))

        findViewById<MaterialToolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        mType = intent.getIntExtra("TYPE", APPLETS_TYPE_ALL)

        // The view is only hidden here; the listeners below are still attached, and each of them
        // requests the full list, never the collected one.
        if (mType == APPLETS_TYPE_MINE) {
            findViewById<CommonSearchView>(ViewIds.commonSearchView).setGone()
        }

        findViewById<CommonSearchView>(ViewIds.commonSearchView).enableSearch(true)
        findViewById<CommonSearchView>(ViewIds.commonSearchView)
            .setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
                override fun onSearchClick() {
                }

                override fun onSearchClose() {
                    pageParams.reset()
                    mKeyword = ""
                    requestAppletsAll(true)
                }

                // Null or empty text leaves the keyword and the list as they are, so clearing the
                // box does not reload; only onSearchClose or a submit does.
                override fun onQueryTextChange(newText: String?): Boolean {
                    if (!TextUtils.isEmpty(newText)) {
                        mKeyword = newText ?: ""
                        requestAppletsAll(true)
                    }
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // requestAppletsAll(true) resets the paging state again, so this reset is
                    // repeated rather than required.
                    pageParams.reset()
                    mKeyword = query ?: ""
                    requestAppletsAll(true)
                    return false
                }

            })

        val builder = MultiTypeAdapter.Builder()

        // The listener ignores isLongClick and position, so any event on this row opens a new
        // instance of this screen in collected mode.
        builder.register(AppletsExtraDelegate(R.layout.item_applets_extra),
            object : ItemEventListener<MineApplets> {
                override fun onItemEvent(
                    holder: View,
                    position: Int,
                    item: MineApplets,
                    isLongClick: Boolean
                ) {
                    start(this@AppletsListActivity, APPLETS_TYPE_MINE)
                }
            })
        builder.register(AppletsItemDelegate(R.layout.item_applets),
            object : ItemEventListener<AppletsEntity> {
                override fun onItemEvent(
                    holder: View,
                    position: Int,
                    applets: AppletsEntity,
                    isLongClick: Boolean
                ) {
                    // Long presses act only in collected mode; in the full list they do nothing.
                    if (isLongClick) {
                        if (mType == APPLETS_TYPE_MINE) {
                            showUnCollectionDialog(applets.id, position)
                        }
                    } else {
                        if (mType == APPLETS_TYPE_MINE) {
                            // A collected entry is opened by its app id
                            val applet = AppletsEntity(
                                applets.appId ?: "",
                                applets.name,
                                applets.icon,
                                applets.linkUrl,
                                applets.appId,
                            )
                            // A null appId becomes an empty first argument, while the last
                            // argument still receives the null appId.
                            AppletsActivity.start(this@AppletsListActivity, applet)
                        } else {
                            AppletsActivity.start(this@AppletsListActivity, applets)
                        }
                    }
                }
            })

        mAdapter = builder.build()
        // A vertical, non-reversed list, so index 0 of the adapter's items is the top row.
        findViewById<RecyclerView>(ViewIds.rvApplets).layoutManager =
            LinearLayoutManager(this@AppletsListActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvApplets).adapter = mAdapter
        findViewById<RecyclerView>(ViewIds.rvApplets).setHasFixedSize(true)

        //loadmore
        findViewById<RecyclerView>(ViewIds.rvApplets).setupLoadMore(
            pageHelper = pageParams,
            offset = 3,
            load = {
                if (mType == APPLETS_TYPE_MINE) {
                    // Load-more passes false, so the paging state is kept and the new page is
                    // appended instead of replacing the list.
                    requestAppletsMine(false)
                } else {
                    requestAppletsAll(false)
                }
            })

        if (mType == APPLETS_TYPE_MINE) {
            requestAppletsMine(true)
        } else {
            requestAppletsAll(true)
        }
    }

    /**
     * The range check skips removal for a position outside the current items, e.g. with 5 items
     * only 0 to 4 are removed, but the success toast and the empty check still run.
     */
    private fun removeItem(position: Int) {
        val itemSize = mAdapter.itemCount - 1
        if (position in 0..itemSize) {
            mAdapter.items.removeAt(position)
            mAdapter.notifyItemRemoved(position)
        }
        ToastHelper.instance.showToastText(getString(R.string.prompt_operate_success,
            getString(R.string.string_remove)))
        // Removing the last row switches the status layout to its empty state.
        if (mAdapter.itemCount == 0) {
            findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
        }
    }

    /**
     * isRefresh selects both whether paging restarts and whether results replace or extend the
     * list.
     */
    private fun requestAppletsAll(isRefresh: Boolean) {
        if (isRefresh) {
            pageParams.reset()
        }
        pageParams.setEnabled(true)
        observeWithOwner(viewModel.appletsList(pageParams, mKeyword), this) {
            setOnSucceed {
                pageParams.setEnabled(false)
                // A refresh replaces all rows; a later page is appended, e.g. 10 rows plus a page
                // of 10 gives 20.
                if (isRefresh) {
                    mAdapter.submitList(it)
                } else {
                    mAdapter.addItems(it)
                }
                // The state is taken from the total item count after the update, so an empty later
                // page still shows content if earlier rows exist.
                if (mAdapter.itemCount == 0) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
            }
            // Any error switches to the error state, even when earlier pages are already on
            // screen.
            setOnError {
                pageParams.setEnabled(false)
                findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
            }
        }
    }

    /**
     * Same flow as requestAppletsAll but without the keyword, for the collected list.
     */
    private fun requestAppletsMine(isRefresh: Boolean) {
        if (isRefresh) {
            pageParams.reset()
        }
        pageParams.setEnabled(true)
        observeWithOwner(viewModel.myAppletsList(pageParams), this) {
            setOnSucceed {
                pageParams.setEnabled(false)
                if (isRefresh) {
                    mAdapter.submitList(it)
                } else {
                    mAdapter.addItems(it)
                }
                if (mAdapter.itemCount == 0) {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setEmpty()
                } else {
                    findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setContent()
                }
            }
            setOnError {
                pageParams.setEnabled(false)
                findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setError()
            }
        }
    }

    /**
     * Confirm dismisses the dialog before starting the removal; cancel only dismisses, leaving the
     * list untouched.
     */
    private fun showUnCollectionDialog(id: String, position: Int) {
        val unCollectionDialog = DialogCommon(this)
        unCollectionDialog.setConfirmTextColor(R.color.theme_color_red)
        unCollectionDialog.setOnCancelListener {
            unCollectionDialog.dismiss()
        }
        unCollectionDialog.setOnConfirmListener {
            unCollectionDialog.dismiss()
            unCollectApplet(id, position)
        }
        unCollectionDialog.showDialog(
            content = getString(R.string.string_un_collection_applets),
            cancelBtnText = getString(R.string.string_cancel),
            confirmBtnText = getString(R.string.string_ok))
    }

    /**
     * The position is the one captured at the long press; the row at that index is removed once
     * the server reports success.
     */
    private fun unCollectApplet(id: String, position: Int) {
        showLoading()
        viewModel.unCollection(id).observe(this, Observer {
            // A Success result removes the row directly, without checking any code.
            if (it is ApiResult.Success<*>) {
                Log.d("fetch", "--------onSuccess---------->")
                hideLoading()
                removeItem(position)
            }
            // An End result removes the row only for code 200; any other code shows the returned
            // message instead.
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                val code = it.code
                val message = it.msg
                hideLoading()
                if (code == 200) {
                    removeItem(position)
                } else {
                    ToastHelper.instance.showToastText(message)
                }
            }
            // A failure leaves the list unchanged and only shows the message.
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                val message = it.msg
                hideLoading()
                ToastHelper.instance.showToastText(message)
            }
        })
    }

    /**
     * Binds AppletsEntity rows with AppletsViewHolder; the matcher accepts every item of that
     * type, so no AppletsEntity row is filtered out.
     */
    class AppletsItemDelegate(private val layoutId: Int) :
        ItemDelegate<AppletsEntity, DelegateHolder<AppletsEntity>>() {

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<AppletsEntity> {
            return ItemMatcher { _, item ->
                true
            }
        }

        override fun createView(view: View): DelegateHolder<AppletsEntity> {
            return AppletsViewHolder(view)
        }

        /**
         * Returns the layout resource id, so two delegates built with the same layout have equal
         * hash codes.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Binds MineApplets rows with MineAppletsViewHolder; as with the item delegate, its matcher
     * accepts every item of that type.
     */
    class AppletsExtraDelegate(private val layoutId: Int) :
        ItemDelegate<MineApplets, DelegateHolder<MineApplets>>() {

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<MineApplets> {
            return ItemMatcher { _, item ->
                true
            }
        }

        override fun createView(view: View): DelegateHolder<MineApplets> {
            return MineAppletsViewHolder(view)
        }

        /**
         * Same rule as AppletsItemDelegate: the hash is the layout resource id.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }
}
