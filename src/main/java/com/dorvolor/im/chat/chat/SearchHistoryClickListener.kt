/*
 * Debounced click handler that opens history search for the single-chat conversation with uid. The
 * conversation type is passed as an ordinal from StConversationManager.
 */
package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.chat.ui.SearchHistoryMessageActivity

/**
 * 搜索聊天记录的点击事件
 */
class SearchHistoryClickListener(
    private val delay: Long,
    private val activity: ChatRecipientPreferenceActivity,
    private val uid: String
) :
    View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View) {
        if (delay == 0L) {
            SearchHistoryMessageActivity.start(
                activity,
                uid, StConversationManager.getSingleTypeOrdinal()
            )
            return
        }
        // With delay 500 and the last accepted click at 2000 ms, a click at 2499 ms is dropped and
        // one at 2500 ms goes through.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay)
            return
        SearchHistoryMessageActivity.start(
            activity,
            uid, StConversationManager.getSingleTypeOrdinal()
        )
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
