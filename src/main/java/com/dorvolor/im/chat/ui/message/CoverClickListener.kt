/*
 * Throttles a click and forwards it to the cell's cover view, so a tap on the checkbox takes the
 * same path as a tap on the cover area.
 */
package com.dorvolor.im.chat.ui.message

import android.os.SystemClock
import android.view.View

/** 防抖点击，转发为覆盖层的点击 */
class CoverClickListener(
    private val interval: Long,
    private val cellView: MessageCellView
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        if (interval == 0L) {
            cellView.coverView?.performClick()
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        cellView.coverView?.performClick()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
