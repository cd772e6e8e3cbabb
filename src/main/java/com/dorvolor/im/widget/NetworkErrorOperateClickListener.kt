/*
 * Forwards clicks on the network-error view's operate button to MultiOperateListener as
 * STATUS_ERROR_NETWORK. Clicks that land inside the interval after the last accepted one are
 * ignored.
 */
package com.dorvolor.im.widget

import android.os.SystemClock
import android.view.View

internal class NetworkErrorOperateClickListener constructor(
        private val clickInterval: Long,
        private val listener: MultiStatusLayout.MultiOperateListener) : View.OnClickListener {

    /**
     * Starts at 0, and elapsedRealtime counts from boot, so the first click is normally accepted.
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // No interval: report every click.
        if (clickInterval == 0L) {
            listener.onOperate(MultiStatusLayout.STATUS_ERROR_NETWORK)
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < clickInterval) {
            return
        }
        listener.onOperate(MultiStatusLayout.STATUS_ERROR_NETWORK)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
