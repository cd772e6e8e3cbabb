/*
 * A popup window for choosing nearby filters from two tag groups, distance and property. init
 * inflates the layout and wires the reset and confirm buttons, each with a 500 ms repeat-tap
 * guard. setFilterLists fills the groups, and confirm reports their selection to the listener set
 * by setOnItemChoiceListener.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ViewIds
import app.discover.nearby.ItemChoiceListener
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R
import com.dorvolor.im.widget.TagFrameLayout
import razerdp.basepopup.BasePopupWindow

class NearbyFilterPopupWindow(context: Context): BasePopupWindow(context) {

    init {
        setContentView(onCreateContentView())
        setOutSideDismiss(true)
        val filterReset = contentView.findViewById<AppCompatTextView>(ViewIds.filterReset)
        filterReset.setOnClickListener(ResetClickListener(500, this))
        val filterOk = contentView.findViewById<AppCompatTextView>(ViewIds.filterOk)
        filterOk.setOnClickListener(ConfirmClickListener(500, this))
    }

    /**
     * This is public to read so that ConfirmClickListener can report to it, and it can be written
     * only through setOnItemChoiceListener. It stays null until a listener is set.
     */
    var listener: ItemChoiceListener? = null
        private set

    fun setFilterLists(distanceList: List<FilterEntity>, propertyList: List<FilterEntity>) {
        contentView.findViewById<TagFrameLayout>(ViewIds.filterDistance).setTagList(distanceList)
        contentView.findViewById<TagFrameLayout>(ViewIds.filterProperty).setTagList(propertyList)
    }

    fun setOnItemChoiceListener(listener: ItemChoiceListener) {
        this.listener = listener
    }

    fun onCreateContentView(): View {
         return createPopupById(R.layout.popup_discover_nearby_filter)
    }
}
