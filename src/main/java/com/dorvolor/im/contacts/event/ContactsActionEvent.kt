/*
 * Turns contact refresh and delete broadcasts into callbacks. getActions lists the two action
 * strings. onReceive calls the matching listener, and onDestroy clears both listeners.
 */
package com.dorvolor.im.contacts.event

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.dorvolor.common.event.EventBroadcast

class ContactsActionEvent(context: Context, private val lifecycle: Lifecycle) :
    EventBroadcast(context, lifecycle) {

    override fun getActions(): MutableList<String> {
        val actions = mutableListOf<String>()
        actions.add("com.dorvolor.im.contacts.event.refresh")
        actions.add("com.dorvolor.im.contacts.event.delete")
        return actions
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent ?: return
        // The two checks are separate, but the action strings differ, so at most one listener runs
        // per intent.
        if ("com.dorvolor.im.contacts.event.refresh" == action.action) {
            refreshListener?.invoke()
        }
        if ("com.dorvolor.im.contacts.event.delete" == action.action) {
            // getStringExtra returns null when no uid was sent, so the delete listener must handle
            // a null uid.
            deleteListener?.invoke(action.getStringExtra("uid"))
        }
    }


    private var refreshListener: (() -> Unit)? = null
    fun setRefreshListener(complete: () -> Unit) {
        refreshListener = complete
    }

    private var deleteListener: ((uid: String?) -> Unit)? = null
    fun setDeleteListener(complete: (uid: String?) -> Unit) {
        deleteListener = complete
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshListener = null
        deleteListener = null
    }
}
