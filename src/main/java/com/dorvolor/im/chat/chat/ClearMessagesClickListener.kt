/*
 * Debounced click handler that asks the owning settings activity to clear the chat history for
 * uid.
 */
package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View

/**
 * 清除消息的点击事件
 */
class ClearMessagesClickListener(
    private val delay: Long,
    private val activity: ChatRecipientPreferenceActivity,
    private val uid: String
) :
    View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View) {
        if (delay == 0L) {
            activity.clearMessages(uid = uid)
            return
        }
        // Taps within delay ms of the last accepted tap are dropped, so with delay 500 a tap 300
        // ms later is ignored.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay)
            return
        activity.clearMessages(uid = uid)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
