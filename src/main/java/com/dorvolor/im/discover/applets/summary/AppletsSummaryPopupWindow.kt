/*
 * Shows a popup with a vertical list of Summary rows and opens AppletsActivity when a row is
 * tapped. The init block inflates popup_applets_summary, finds rvAppletsSummary in it and sets its
 * layout manager, adapter, fixed size and dividers. The adapter has one delegate, which takes
 * every item.
 */
package com.dorvolor.im.discover.applets.summary

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.discover.applets.AppletsActivity
import app.ui.ext.addLinearItemDecoration
import i.t.d.i.summary.Summary
import i.t.d.i.summary.SummaryViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import razerdp.basepopup.BasePopupWindow

class AppletsSummaryPopupWindow(context: Context) : BasePopupWindow(context) {

    /**
     * Applet that a row tap passes to AppletsActivity; while it is null, taps do nothing.
     */
    private var selectedApplet: AppletsEntity? = null

    private val adapter: SimpleCellDelegateAdapter = SimpleCellDelegateAdapter.Builder()
        .register(AppletsItemAdapter(R.layout.item_applets_summary), object : ItemEventListener<Summary> {
            // The view, position, item and selected flag are ignored, so every row opens the same
            // applet.
            override fun onItemEvent(view: View, position: Int, item: Summary, selected: Boolean) {
                selectedApplet?.also {
                    AppletsActivity.start(context, it)
                }
            }
        })
        .build()

    init {
        // Content must be set first, because the lookups below search contentView.
        setContentView(onCreateContentView())
        contentView.findViewById<RecyclerView>(R.id.rvAppletsSummary).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        contentView.findViewById<RecyclerView>(R.id.rvAppletsSummary).adapter = adapter
        contentView.findViewById<RecyclerView>(R.id.rvAppletsSummary).setHasFixedSize(true)
        contentView.findViewById<RecyclerView>(R.id.rvAppletsSummary).addLinearItemDecoration()
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_applets_summary)
    }

    /**
     * Row delegate that inflates the given layout and binds each row through SummaryViewHolder.
     */
    class AppletsItemAdapter(private val layoutId: Int) : ItemDelegate<Summary, DelegateHolder<Summary>>() {
        override fun createView(view: View): DelegateHolder<Summary> = SummaryViewHolder(view)

        override fun getLayoutId2() = layoutId

        // Every item is handled by this delegate.
        override fun getMatcher() = object : ItemMatcher<Summary> {
            override fun matches(viewType: Int, item: Summary): Boolean {
                return true
            }
        }
        /**
         * Two delegates built on the same layout get the same hash.
         */
        override fun hashCode() = layoutId
    }
}
