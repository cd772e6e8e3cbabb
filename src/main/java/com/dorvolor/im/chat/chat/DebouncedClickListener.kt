package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View

// Ignores clicks arriving within [interval] ms of the last handled one; 0 disables the check.
class DebouncedClickListener(private val interval: Long, private val activity: ChatActivity) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L)
            activity.addFriend()
        else {
            val currentTime = SystemClock.elapsedRealtime()

            // With interval 500 and the last stamp at 1000, a click at 1400 is dropped.
            if (currentTime - lastClickTime < interval) {
                return
            }

            activity.addFriend()

            // Stamped after addFriend returns, so time spent inside it is not counted toward the
            // gap.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }
}
