/*
 * Hands each saved chat message, together with its isSecretType result, to a single optional
 * callback. The constructor subscribes to the given lifecycle, and the ChatManager registrations
 * follow its create and destroy events.
 */
package com.dorvolor.im.android.sdk.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import cn.wildfirechat.remote.ChatManager
import app.chat.listener.ChatMessageListener
import app.chat.model.TmmMessage
import androidx.lifecycle.LifecycleOwner

class StGroupActionMessageManager(lifecycle: Lifecycle): ChatMessageListener()
    , DefaultLifecycleObserver {
        init {
            // AndroidX dispatches pending events to a newly added observer, so onCreate still runs
            // if the lifecycle is already past CREATED.
            lifecycle.addObserver(this)
        }

        /**
         * The superclass handler runs first. Without a callback the message is ignored.
         */
        override fun onMessageSaved(message: TmmMessage) {
            super.onMessageSaved(message)
            callBack?.invoke(message, message.isSecretType())
        }

        /**
         * Only one callback is held, and each call to setCallBack replaces the previous one.
         */
        private var callBack: ((TmmMessage, Boolean) -> Unit)? = null

        fun setCallBack(callBack: (TmmMessage, Boolean) -> Unit) {
            this.callBack = callBack
        }

        /**
         * Six registrations are made here and six calls run in onDestroy, so listening only lasts
         * between those lifecycle callbacks.
         */
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            ChatManager.Instance().addMessageUpdateListener(this)
            ChatManager.Instance().addOnReceiveMessageListener(this)
            ChatManager.Instance().addSendMessageListener(this)
            ChatManager.Instance().addRecallMessageListener(this)
            ChatManager.Instance().addDeleteMessageListener(this)
            ChatManager.Instance().addClearMessageListener(this)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            ChatManager.Instance().removeMessageUpdateListener(this)
            ChatManager.Instance().removeOnReceiveMessageListener(this)
            ChatManager.Instance().removeSendMessageListener(this)
            ChatManager.Instance().removeRecallMessageListener(this)
            ChatManager.Instance().removeDeleteMessageListener(this)
            ChatManager.Instance().removeClearMessageListener(this)
        clearCallbacks()
    }
}
