/*
 * Throttles clicks: with a zero delay every click runs the callback, otherwise clicks within delay
 * milliseconds of the last accepted one are dropped.
 */
package com.dorvolor.im.discover.people

import android.os.SystemClock
import android.view.View

internal class NoteCancelClickListener(
    private val delay: Long,
    private val onClicked: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Mainly to avoid multiple user clicks
        if (delay == 0L) {
            onClicked()
        } else if (SystemClock.elapsedRealtime() - lastClickTime >= delay) {
            onClicked()
            // Stamped after the callback returns, so a slow callback lengthens the window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private var lastClickTime: Long = 0
}
