/*
 * Closes NearbyMapNavFragment when its cancel option is tapped. Repeat taps within interval
 * milliseconds of the last handled one are ignored, and a zero interval turns that guard off.
 */
package com.dorvolor.im.discover.nearby

import android.os.SystemClock
import android.view.View

class CancelClickListener(private val interval:Long, private val fragment:NearbyMapNavFragment): View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.dismiss()
        } else {
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
