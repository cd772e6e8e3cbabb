/*
 * Calls a registered callback when the logout broadcast arrives. The base class is given the
 * context and lifecycle. The listener is cleared in onDestroy.
 */
package com.dorvolor.im.contacts.event

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.dorvolor.common.event.EventBroadcast

class LogoutActionEvent(context: Context, private val lifecycle: Lifecycle) :
    EventBroadcast(context, lifecycle) {

    override fun getActions(): MutableList<String> {
        return mutableListOf("com.dorvolor.im.contacts.event.logout")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or any action other than logout, is ignored.
        val action = intent ?: return
        if ("com.dorvolor.im.contacts.event.logout" == action.action) {
            logoutListener?.invoke()
        }
    }

    private var logoutListener: (() -> Unit)? = null
    fun setLogoutListener(complete: () -> Unit) {
        logoutListener = complete
    }

    /**
     * Dropping the listener here stops a logout broadcast from reaching a callback after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        logoutListener = null
    }
}
