/*
 * Opens the all-members screen for the fragment's group and drops clicks that arrive within
 * intervalMillis of the last accepted one; an interval of 0 turns throttling off.
 */
package com.dorvolor.im.chat.group

import android.os.SystemClock
import android.view.View

class ThrottledClickListener(
    private val intervalMillis: Long,
    private val fragment: GroupMemberListFragment
) : View.OnClickListener {

    var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (intervalMillis == 0L) {
            GroupAllMembersActivity.start(fragment.requireContext(), fragment.groupId)
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        // With 500 ms, a click 300 ms after the last accepted one is dropped and leaves the timer
        // unchanged.
        if (currentTime - lastClickTime < intervalMillis) {
            return // Ignore rapid clicks
        }

        GroupAllMembersActivity.start(fragment.requireContext(), fragment.groupId)
        // Set only after a click is accepted, so ignored clicks never extend the window.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
