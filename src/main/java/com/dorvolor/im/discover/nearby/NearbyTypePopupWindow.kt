/*
 * Shows a popup list of FilterEntity type choices in the same layout as the sort popup. The
 * content view is created first so the adapter builder can attach to its RecyclerView. A tap marks
 * that row selected, passes the whole entity to the FilterChoiceListener and dismisses the popup.
 * Callers supply the listener and items, and can preselect a row through selectTypePosition.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.discover.nearby.FilterAdapter
import app.discover.nearby.FilterChoiceListener
import app.ui.ext.addLinearItemDecoration
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R
import app.ViewIds
import razerdp.basepopup.BasePopupWindow

class NearbyTypePopupWindow(context: Context) : BasePopupWindow(context) {

    /**
     * Stays null until setTypeListener is called. A tap then still updates the selection and
     * closes the popup, but notifies no one.
     */
    private var typeListener: FilterChoiceListener? = null
    private val typeAdapter: MultiTypeAdapter

    init {
        // Set before anything else, because the builder below looks up the RecyclerView inside
        // contentView.
        setContentView(onCreateContentView())
        val builder = MultiTypeAdapter.Builder()
        builder.attachRecyclerView(contentView.findViewById(ViewIds.recyclerView))
        builder.register(FilterAdapter(), object : ItemEventListener<FilterEntity> {
            override fun onItemEvent(view: View, position: Int, item: FilterEntity, longPress: Boolean) {

                selectTypePosition(position)
                // The full entity is passed on, unlike the sort popup, which reports only the
                // name.
                typeListener?.onFilterChosen(item)
                this@NearbyTypePopupWindow.dismiss()
            }
        })
        typeAdapter = builder.build()

        setAlignBackground(true)
        contentView.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = typeAdapter
            setHasFixedSize(true)
            addLinearItemDecoration()
        }
    }

    fun setTypeListener(listener: FilterChoiceListener) {
        typeListener = listener
    }

    fun setItems(typeList: List<FilterEntity>) {
        typeAdapter.submitList(typeList)
    }

    /**
     * Only the row at position ends up selected. With 4 items and position 3, rows 0 to 2 are
     * cleared and row 3 is set. An out-of-range position clears every row. All items must be
     * FilterEntity for the cast.
     */
    fun selectTypePosition(position: Int) {
        (0 until typeAdapter.itemCount).forEach {
            (typeAdapter.getItem(it) as FilterEntity).isSelected = it == position
        }
        // A full rebind is needed because the list is the same and only the flags inside it
        // changed.
        typeAdapter.notifyDataSetChanged()
    }

    /**
     * Reuses the sort popup's layout, so both popups depend on the same recyclerView id.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_discover_nearby_sort)
    }
}
