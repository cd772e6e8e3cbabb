package com.dorvolor.im.android.sdk.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import cn.wildfirechat.remote.ChatManager
import app.chat.listener.ChatMessageListener
import app.chat.model.TmmMessage
import f.q.m_2

/**
 * Forwards each saved message, together with its isSecretType flag, to the single callback.
 */
class StGroupActionMessageManager(lifecycle: Lifecycle): ChatMessageListener()
    , DefaultLifecycleObserver {
        init {
            lifecycle.a(this)
        }

        override fun onMessageSaved(message: TmmMessage) {
            super.onMessageSaved(message)
            callBack?.invoke(message, message.isSecretType)
        }

        private var callBack: ((TmmMessage, Boolean) -> Unit)? = null

        /**
         * Replaces any earlier callback. Messages saved while no callback is set are not
         * forwarded.
         */
        fun setCallBack(callBack: (TmmMessage, Boolean) -> Unit) {
            this.callBack = callBack
        }

        /**
         * Six registrations are made here and six calls run in t, so listening only lasts between
         * those lifecycle callbacks.
         */
        override fun b(owner: m_2) {
            super.b(owner)
            ChatManager.Instance().S(this)
            ChatManager.Instance().T(this)
            ChatManager.Instance().X(this)
            ChatManager.Instance().U(this)
            ChatManager.Instance().W(this)
            ChatManager.Instance().K(this)
        }

        override fun t(owner: m_2) {
            super.t(owner)
            ChatManager.Instance().V1(this)
            ChatManager.Instance().W1(this)
            ChatManager.Instance().a2(this)
            ChatManager.Instance().X1(this)
            ChatManager.Instance().Z1(this)
            ChatManager.Instance().M1(this)
        clearCallbacks()
    }
}
