/*
 * Debounced click handler that opens the select-contacts screen for a new group. It passes the
 * signed-in user's uid from UserDataManager with this contact's uid, avatar and name.
 */
package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.chat.group.CreateNewGroupBySelectContactActivity

/**
 * 创建群聊的点击事件
 */
class CreateGroupClickListener(
    private val delay: Long,
    private val activity: ChatRecipientPreferenceActivity,
    private val uid: String,
    private val userAvatar: String?,
    private val userName: String?
) :
    View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View) {
        // A delay of 0 turns debouncing off: every click starts the screen and lastClickTime is
        // never updated.
        if (delay == 0L) {
            CreateNewGroupBySelectContactActivity.start(
                activity,
                UserDataManager.getInstance().uid,
                uid, userAvatar, userName
            )
            return
        }
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay)
            return
        CreateNewGroupBySelectContactActivity.start(
            activity,
            UserDataManager.getInstance().uid,
            uid, userAvatar, userName
        )
        // The timestamp is taken after start returns, so the window counts from the end of the
        // accepted click.
        lastClickTime = SystemClock.elapsedRealtime()

    }
}
