/*
 * Forwards clicks on the custom view's operate control to MultiOperateListener as STATUS_CUSTOM.
 * It drops any click that comes sooner than clickInterval after the last accepted one.
 */
package com.dorvolor.im.widget

import android.os.SystemClock
import android.view.View

internal class CustomOperateClickListener constructor(
        private val clickInterval: Long,
        private val listener: MultiStatusLayout.MultiOperateListener) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // No interval: report every click.
        if (clickInterval == 0L) {
            listener.onOperate(MultiStatusLayout.STATUS_CUSTOM)
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        // For example, with an interval of 500 and the last click accepted at 1000 ms, a click at
        // 1300 ms is dropped and one at 1500 ms passes.
        if (currentTime - lastClickTime < clickInterval) {
            return
        }
        listener.onOperate(MultiStatusLayout.STATUS_CUSTOM)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
