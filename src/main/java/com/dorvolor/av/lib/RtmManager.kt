/*
 * Holds one lazily created Agora RTM client, logged in as one user at a time, and at most one
 * joined channel. Callers go through login, which creates the client if needed, then joinChannel.
 * logout leaves the channel before logging out, and release tears everything down. The SDK reports
 * client events to one internal listener, which forwards each of them to every registered
 * listener. userId changes only in a successful login or logout callback, or in release.
 */
package com.dorvolor.av.lib

import android.content.Context
import call.engine.AppInfo
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume

/**
 * The signalling client of the logged-in user: its login, the call channel it is in, and the
 * client events handed on to every listener added.
 */
class RtmManager(context: Context, private val appInfo: AppInfo) {
    private val appContext = context.applicationContext
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being forwarded, even
     * from inside a callback; each forward walks a snapshot of the list.
     */
    private val clientListeners = CopyOnWriteArrayList<RtmClientListener>()
    private var rtmClient: RtmClient? = null
    private var channel: RtmChannel? = null

    var userId: String? = null
        private set
    var userName: String? = null
        private set
    var userAvatar: String? = null
        private set

    /**
     * This is the one listener handed to the SDK at creation; it passes every callback on
     * unchanged, in registration order.
     */
    private val clientListener = object : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            clientListeners.forEach { it.onConnectionStateChanged(state, reason) }
        }

        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            clientListeners.forEach { it.onMessageReceived(message, peerId) }
        }

        override fun onImageMessageReceivedFromPeer(message: RtmImageMessage?, peerId: String?) {
            clientListeners.forEach { it.onImageMessageReceivedFromPeer(message, peerId) }
        }

        override fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {
            clientListeners.forEach { it.onFileMessageReceivedFromPeer(message, peerId) }
        }

        override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {
            clientListeners.forEach { it.onMediaUploadingProgress(progress, requestId) }
        }

        override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {
            clientListeners.forEach { it.onMediaDownloadingProgress(progress, requestId) }
        }

        override fun onTokenExpired() {
            clientListeners.forEach { it.onTokenExpired() }
        }

        override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
            clientListeners.forEach { it.onPeersOnlineStatusChanged(peersStatus) }
        }
    }

    fun addClientListener(listener: RtmClientListener) {
        // Adding a listener that is already registered does nothing, so it never receives an event
        // twice.
        clientListeners.addIfAbsent(listener)
    }

    fun removeClientListener(listener: RtmClientListener) {
        clientListeners.remove(listener)
    }

    /**
     * Creates the client once; later calls keep it.
     */
    @Synchronized
    fun initialize() {
        // Synchronized so that two concurrent first calls cannot both create a client.
        if (rtmClient == null) {
            rtmClient = RtmClient.createInstance(appContext, appInfo.appId, clientListener)
        }
    }

    fun getRtmClient(): RtmClient? = rtmClient

    fun getRtmCallManager(): RtmCallManager? = rtmClient?.rtmCallManager

    /**
     * True from a successful login callback until a successful logout or release; a login still in
     * progress does not count.
     */
    val isLoggedIn: Boolean
        get() = userId != null

    /**
     * Logs uid in, first logging out another user who is logged in. Returns whether uid is logged
     * in afterwards.
     */
    suspend fun login(uid: String?, name: String?, avatar: String?): Boolean {
        initialize()
        val client = rtmClient ?: return false
        // A null or empty uid is refused before name, avatar or userId are touched.
        if (uid.isNullOrEmpty()) return false
        // The name and avatar are stored before the login result is known, and they stay even when
        // the login fails.
        userName = name
        userAvatar = avatar
        // Logging in again as the current user only refreshes the name and avatar.
        if (userId == uid) return true
        if (userId != null) {
            // Waits for the previous user's logout, which also leaves any channel; the login below
            // goes ahead whatever that logout reports.
            suspendCancellableCoroutine<Boolean> { cont -> logout { success, _ -> cont.resume(success) } }
        }
        return suspendCancellableCoroutine { cont ->
            client.login(null, uid, object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) {
                    // userId changes only here, after the SDK confirms, so isLoggedIn never
                    // reports a login that failed.
                    userId = uid
                    cont.resume(true)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Timber.w("signalling login failed: %s", errorInfo)
                    cont.resume(false)
                }
            })
        }
    }

    fun logout(callback: (success: Boolean, error: ErrorInfo?) -> Unit) {
        val client = rtmClient
        if (client == null) {
            callback(true, null)
            return
        }
        // The channel is left first, without waiting for its result, so no channel outlives the
        // login.
        leaveChannel { }
        client.logout(object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                // userId is cleared only on success; after a failed logout the user still counts
                // as logged in.
                userId = null
                callback(true, null)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                callback(false, errorInfo)
            }
        })
    }

    /**
     * Joins the channel, leaving the one joined before; callback gets whether the join worked.
     */
    fun joinChannel(channelId: String, listener: RtmChannelListener, callback: (joined: Boolean) -> Unit) {
        val client = rtmClient
        // A channel can only be joined while logged in.
        if (client == null || userId == null) {
            callback(false)
            return
        }
        // The previous channel is released straight away, without a leave call.
        channel?.release()
        val newChannel = client.createChannel(channelId, listener)
        // Stored before the join completes, so channelId already reports it while the join is
        // pending.
        channel = newChannel
        newChannel.join(object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                callback(true)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Timber.w("join channel %s failed: %s", channelId, errorInfo)
                // Cleared only if no later joinChannel has replaced it, so a slow failure cannot
                // drop a newer channel.
                if (channel === newChannel) channel = null
                callback(false)
            }
        })
    }

    val channelId: String?
        get() = channel?.id

    fun leaveChannel(callback: (left: Boolean) -> Unit) {
        val current = channel
        if (current == null) {
            callback(true)
            return
        }
        // Cleared before the leave completes, so a join started in the meantime is kept; the left
        // channel is released on either outcome.
        channel = null
        current.leave(object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                current.release()
                callback(true)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                current.release()
                callback(false)
            }
        })
    }

    fun release() {
        // The logout is only started; the client is released and userId cleared without waiting
        // for its callback.
        logout { _, _ -> }
        rtmClient?.release()
        rtmClient = null
        userId = null
    }
}
