/*
 * A started Service whose work is in two callbacks on the ChatManager singleton. onCreate connects
 * with the user id and token the client holds, and onTaskRemoved tells the same client to enter
 * the background.
 */
package com.dorvolor.im.sdk.core

import android.app.Service
import android.content.Intent
import android.os.IBinder

import cn.wildfirechat.remote.ChatManager

/**
 * The IM client's background service: while it runs, the client is kept connected with the stored
 * session, so messages keep coming in when no screen is open. It is started, not bound.
 */
open class MessageCenterService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Connects with the session the client keeps, unless it is already connected or no user has
     * signed in.
     */
    override fun onCreate() {
        super.onCreate()
        val manager = ChatManager.Instance()
        val userId = manager.userId
        val token = manager.token
        // Both values must be non-empty, and only STATUS_CONNECTED skips the call; any other
        // status, connecting included, calls connect again.
        if (!userId.isNullOrEmpty() && !token.isNullOrEmpty()
            && manager.connectionStatus != ChatManager.STATUS_CONNECTED
        ) {
            manager.connect(userId, token)
        }
    }

    /**
     * The app's task went away: what the client holds is written out now.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        ChatManager.Instance().enterBackground()
    }
}
