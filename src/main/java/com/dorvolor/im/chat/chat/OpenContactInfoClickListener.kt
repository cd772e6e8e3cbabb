/*
 * Debounced click handler that opens the contact info screen for uid.
 */
package com.dorvolor.im.chat.chat

import android.os.SystemClock
import android.view.View
import com.dorvolor.im.contacts.info.ContactsInfoActivity

/**
 * 打开联系人信息界面的点击事件
 */
class OpenContactInfoClickListener(
    private val delay: Long,
    private val activity: ChatRecipientPreferenceActivity,
    private val uid: String
) :
    View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View) {
        if (delay == 0L) {
            ContactsInfoActivity.launch(activity, uid)
            return
        }
        // lastClickTime starts at 0 and elapsedRealtime counts from boot, so the first click
        // passes unless it comes within delay ms of boot.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay)
            return
        ContactsInfoActivity.launch(activity, uid)
        lastClickTime = SystemClock.elapsedRealtime()

    }
}
