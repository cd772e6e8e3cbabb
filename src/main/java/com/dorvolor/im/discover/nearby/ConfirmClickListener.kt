/*
 * Applies the nearby filter popup's choices. On a tap it reads the selected distance and property
 * tags from the popup's two TagFrameLayouts, reports them to the popup's ItemChoiceListener and
 * dismisses the popup. Taps within interval milliseconds of the last handled one are dropped.
 */
package com.dorvolor.im.discover.nearby

import android.os.SystemClock
import android.view.View
import app.ViewIds
import com.dorvolor.im.widget.TagFrameLayout

class ConfirmClickListener(private val interval:Long, private val window:NearbyFilterPopupWindow): View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            // With no distance tag selected the distance falls back to 0, and with no property tag
            // selected the property is empty. If no listener has been set, the values go nowhere
            // but the popup still closes.
            val distance = window.contentView.findViewById<TagFrameLayout>(ViewIds.filterDistance).getSelectedFilter()?.value ?: 0
            val property = window.contentView.findViewById<TagFrameLayout>(ViewIds.filterProperty).getSelectedFilter()?.id ?: ""
            window.listener?.onItemChosen(distance, property)
            window.dismiss()
        } else {
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            val distance = window.contentView.findViewById<TagFrameLayout>(ViewIds.filterDistance).getSelectedFilter()?.value ?: 0
            val property = window.contentView.findViewById<TagFrameLayout>(ViewIds.filterProperty).getSelectedFilter()?.id ?: ""
            window.listener?.onItemChosen(distance, property)
            window.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
