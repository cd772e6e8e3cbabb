/*
 * Clears the selected tags in both the distance and property groups of the nearby filter popup and
 * leaves the popup open. Taps within interval milliseconds of the last handled one are ignored,
 * and a zero interval turns that guard off.
 */
package com.dorvolor.im.discover.nearby

import android.os.SystemClock
import android.view.View
import app.ViewIds
import com.dorvolor.im.widget.TagFrameLayout

class ResetClickListener(private val interval:Long, private val window:NearbyFilterPopupWindow): View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            window.contentView.findViewById<TagFrameLayout>(ViewIds.filterDistance).clearTagSelected()
            window.contentView.findViewById<TagFrameLayout>(ViewIds.filterProperty).clearTagSelected()
        } else {
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            window.contentView.findViewById<TagFrameLayout>(ViewIds.filterDistance).clearTagSelected()
            window.contentView.findViewById<TagFrameLayout>(ViewIds.filterProperty).clearTagSelected()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
