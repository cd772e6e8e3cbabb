/*
 * Holds the callbacks a caller sets for one message send. Each callback defaults to a no-op, so
 * callers override only what they need. The internal notify methods let SDK code fire them.
 */
package com.dorvolor.im.android.sdk.callback

import app.chat.model.TmmMessage
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.extension.toTmmMessage

open class SendMessageListener {
    /**
     * No-op defaults mean every invoke works without a null check.
     */
    var onSuccess: (message: TmmMessage) -> Unit = { }
    var onPrepare: (message: TmmMessage) -> Unit = { }
    var onReceiveMessage: (message: TmmMessage) -> Unit = { }
    var onError: (code: Int, message: TmmMessage) -> Unit = { _, _ -> }

    var onUpdateMessage: (message: TmmMessage, value: Int) -> Unit = { _, _ -> }

    /**
     * Forwards the code and message unchanged to onError.
     */
    internal fun notifyError(i: Int, message: TmmMessage) {
        onError.invoke(i, message)
    }

    internal fun notifyPrepare(messageUid: Long, timestamp: Long) {
        // If getMessage returns null for messageUid, onPrepare is not called at all.
        ChatManager.Instance().getMessage(messageUid)?.let {
            // The stored message is converted with toTmmMessage before it is handed to onPrepare.
            onPrepare.invoke(it.toTmmMessage())
        }
    }

    fun setOnPrepareListener(success: (message: TmmMessage) -> Unit) {
        onPrepare = success
    }

    fun setOnReceiveMessageListener(update: (message: TmmMessage) -> Unit) {
        onReceiveMessage = update
    }

    fun setOnUpdateMessageListener(update: (message: TmmMessage, value: Int) -> Unit) {
        onUpdateMessage = update
    }

    fun onIgnoredProgress(current: Long, total: Long) {}
    fun onIgnoredString(s: String) {}
}
