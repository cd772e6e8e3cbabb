/*
 * Clears the quoted-message text and hides the quote layout in ChatActivity when the close control
 * is clicked, ignoring repeat clicks that come within intervalMillis of the last handled one.
 */
package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.ViewIds
import app.ui.ext.setGone

class QuoteCloseClickListener(private val intervalMillis: Long, private val activity: ChatActivity) :
    View.OnClickListener {

    private var lastClickTime = 0L
    override fun onClick(v: View) {
        // A zero interval turns off throttling, so every click clears the quote.
        if (intervalMillis == 0L) {
            activity.findViewById<AppCompatTextView>(ViewIds.tvQuoteMessageBox).text = ""
            activity.findViewById<FrameLayout>(ViewIds.quoteLayout).setGone()
            return
        }
        // Ignore clicks that come within intervalMillis of the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return
        }

        activity.findViewById<AppCompatTextView>(ViewIds.tvQuoteMessageBox).text = ""
        activity.findViewById<FrameLayout>(ViewIds.quoteLayout).setGone()
        // Recorded only after a handled click, so with intervalMillis 500 a click at 1000 is
        // handled, 1300 is ignored and 1600 is handled again.
        lastClickTime = SystemClock.elapsedRealtime()
    }


}
