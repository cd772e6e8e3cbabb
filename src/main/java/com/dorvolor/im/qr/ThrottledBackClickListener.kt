/*
 * Turns taps on the scan screen's close button into onBackPressed, dropping any tap that comes
 * within interval milliseconds of the last accepted one; an interval of 0 accepts every tap.
 */
package com.dorvolor.im.qr

import android.os.SystemClock
import android.view.View

class ThrottledBackClickListener(private val interval: Long, private val activity: ScanQrCodeActivity) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (interval == 0L) {
            onThrottledClick()
            return
        }
        val currentClickTime = SystemClock.elapsedRealtime()
        if (currentClickTime - lastClickTime < interval) {
            return
        }
        onThrottledClick()
        lastClickTime = SystemClock.elapsedRealtime()
    }

    private fun onThrottledClick() {
        activity.onBackPressed()
    }
}
