/*
 * Turns call-related broadcasts into callbacks for hangups, refused or failed calls, and members
 * joining or leaving. The base class is built with the application context and a lifecycle.
 * getActions names the six actions handled, and onReceive matches the incoming action and calls
 * the listener for it, doing nothing when that listener is unset. Listeners are set through
 * setters that mostly return this for chaining, and onDestroy drops the hangup and error
 * listeners.
 */
package com.dorvolor.im.contacts.event

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.dorvolor.common.event.EventBroadcast
import com.blankj.utilcode.util.Utils

class CallMessageEvent(lifecycle: Lifecycle) :
    EventBroadcast(Utils.getApp(), lifecycle) {

    override fun getActions(): MutableList<String> {
        val actions = mutableListOf<String>()
        actions.add("REMOTE_HANGUP")
        actions.add("LOCAL_HANGUP")
        actions.add("DENY_CALL")
        actions.add("ACTION_ERROR")
        actions.add("ACTION_JOIN_REFRESH_MEMBERS")
        actions.add("ACTION_LEAVE_REFRESH_MEMBERS")
        return actions
    }


    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is ignored.
        val action = intent ?: return
        if (action.action == "REMOTE_HANGUP"
            || action.action == "LOCAL_HANGUP"
        ) hangupListener?.invoke()
        if (action.action == "DENY_CALL"
            || action.action == "ACTION_ERROR"
        ) errorListener?.invoke()
        // isRefresh tells join from leave: a join for uid "u1" calls membersListener("u1", true),
        // and a leave calls it with false.
        val isRefresh = action.action == "ACTION_JOIN_REFRESH_MEMBERS"
        if (isRefresh
            || action.action == "ACTION_LEAVE_REFRESH_MEMBERS"
        ) {
            // A member broadcast with no extras is dropped without a callback.
            val extras = action.extras ?: return
            // The uid string extra is required; if it is absent, the !! throws a
            // NullPointerException.
            val uid = extras.getString("uid")!!
            membersListener?.invoke(uid, isRefresh)
        }
    }

    private var hangupListener: (() -> Unit)? = null
    fun setHangupListener(complete: () -> Unit): CallMessageEvent {
        hangupListener = complete
        return this
    }

    private var membersListener: ((uid: String, isRefresh: Boolean) -> Unit)? = null
    fun setMembersListener(complete: (uid: String, isRefresh: Boolean) -> Unit): CallMessageEvent {
        membersListener = complete
        return this
    }

    private var errorListener: (() -> Unit)? = null
    /**
     * Unlike the other setters this returns Unit, so it can only end a chained call.
     */
    fun setErrorListener(complete: () -> Unit) {
        errorListener = complete
    }

    override fun onDestroy() {
        super.onDestroy()
        hangupListener = null
        errorListener = null
    }
}
