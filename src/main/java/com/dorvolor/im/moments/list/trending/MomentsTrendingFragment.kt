/*
 * Shows the trending moments feed on top of the shared feed fragment, with a filter header as the
 * first row that lets the user switch the ordering. Each loaded list gets a FilterItem prepended
 * whose label follows `sort`. Tapping the header opens a bottom popup whose two options set `sort`
 * to 0 or 1 and reload. Observers on the activity view model react to a positive notification
 * count by refreshing from the top, and to a comment count of 0 by scrolling to the top.
 */
package com.dorvolor.im.moments.list.trending

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvolor.im.R
import com.dorvolor.im.moments.list.index.MomentsFeedFragment
import com.dorvolor.im.widget.MultiStatusLayout
import app.ViewIds
import app.ui.ext.addLinearItemDecoration
import i.t.d.n.c.filter.FilterItem
import i.t.d.n.c.filter.MomentFilterHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig as PopupConfig

class MomentsTrendingFragment : MomentsFeedFragment() {
    override fun getFeedType() = 1

    override fun configureAdapter(adapterBuilder: MultiTypeAdapter.Builder) {
        // Every event from the filter row opens the popup, whatever its type or position.
        adapterBuilder.register(FilterItemDelegate(R.layout.item_moment_trending_filter), object : ItemEventListener<FilterItem> {
            override fun onItemEvent(view: View?, type: Int, item: FilterItem, position: Boolean) {
                showFilterPopup()
            }
        })
    }

    override fun onListLoaded(items: MutableList<Any>) {
        // A `sort` of 0 gives the hot-posts label; any other value, such as 1, gives the new-posts
        // label.
        val content = if (sort == 0) getString(R.string.moments_filter_hot_posts) else getString(R.string.moments_filter_new_posts)
        // Inserting at index 0 puts the header above every loaded moment, so it is always the
        // first row.
        items.add(0, FilterItem(content))
    }

    /**
     * add recycler --> divider
     */
    override fun initRecyclerDivider() {
        val decorationHandler = requireView().findViewById<RecyclerView>(ViewIds.momentRecyclerView)
        val bg = ContextCompat.getColor(requireActivity, R.color.color_F8F9FB_080D1D)
        // The divider uses the themed background color with a 16dp size passed to the decoration
        // helper.
        decorationHandler.addLinearItemDecoration(
            bg,
            0,
            resources.getDimensionPixelSize(R.dimen.dp_16),
            0
        )
    }

    class FilterItemDelegate(private val layoutResId: Int) : ItemDelegate<FilterItem, DelegateHolder<FilterItem>>() {
        override fun getLayoutId2() = layoutResId
        override fun createView(view: View): DelegateHolder<FilterItem> = MomentFilterHolder(view)
        override fun getMatcher(): ItemMatcher<FilterItem> = object : ItemMatcher<FilterItem> {
            // Every FilterItem matches, so all filter rows go to this delegate.
            override fun matches(type: Int, item: FilterItem) = true
        }

        // The layout id identifies this delegate.
        override fun hashCode() = layoutResId
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activityViewModel.notificationCount.observe(viewLifecycleOwner, Observer {
            // The count is set back to 0 after reloading so this branch does not run again when
            // that new value is observed, which would otherwise reload in a loop.
            if (it > 0) {
                scrollToTop()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = true
                loadMoments(true)
                activityViewModel.notificationCount.value = 0
            }
        })

        activityViewModel.commentCount.observe(viewLifecycleOwner, Observer {
            // The count is moved to -1 after scrolling so the same 0 is not handled a second time.
            if (it == 0) {
                scrollToTop()
                activityViewModel.commentCount.value = -1
            }
        })
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    private fun showFilterPopup() {
        // A new popup is built on each call, shown at the bottom of the screen and anchored to
        // this fragment's view; the `true` passed to each withClick closes the popup after that
        // click.
        val builder = QuickPopupBuilder.with(context)
            .contentView(R.layout.popup_moment_trending_filter_layout)
        val settings = PopupConfig()
            .gravity(Gravity.BOTTOM)
            .withClick(R.id.filterHotPost, {
                // Setting `sort` before reloading makes the header that onListLoaded builds carry
                // the new label.
                sort = 0
                requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setLoading()
                loadMoments(true)
            }, true)
            .withClick(R.id.filterNewPost, {
                sort = 1
                requireView().findViewById<MultiStatusLayout>(ViewIds.multiStatusLayout).setLoading()
                loadMoments(true)
            }, true)
            .withClick(R.id.filterCancel, FilterCancelListener, true)
        builder.config(settings)
            .show(view)
    }

    object FilterCancelListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }
}
