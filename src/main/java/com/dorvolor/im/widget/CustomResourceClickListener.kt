package com.dorvolor.im.widget

import android.os.SystemClock
import android.view.View

// Consumes clicks on the status view so they do not reach the content below.
internal class CustomResourceClickListener constructor(private val clickInterval: Long) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // No interval: nothing to track.
        if (clickInterval == 0L) {
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        // With 500 ms, a click 300 ms after the last accepted one returns here and leaves
        // lastClickTime unchanged.
        if (currentTime - lastClickTime < clickInterval) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
