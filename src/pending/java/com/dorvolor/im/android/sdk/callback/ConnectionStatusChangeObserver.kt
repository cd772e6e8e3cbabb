package com.dorvolor.im.android.sdk.callback

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.core.StChatManager
import f.q.m_2
import h.b.d.q0

class ConnectionStatusChangeObserver(private val lifecycle: Lifecycle, private val uid: String, private val token: String) : DefaultLifecycleObserver, q0 {
    // 连接中
    var onConnecting: (() -> Unit)? = null
    // 连接成功
    var onConnected: (() -> Unit)? = null
    // 连接异常
    var onConnectError: (() -> Unit)? = null

    private val mChatManager by lazy {
        ChatManager.a()
    }

    /**
     * Registers itself on construction, so callers don't add it to the lifecycle themselves.
     */
    init {
        lifecycle.a(this)
    }

    fun setOnConnectingListener(on: () -> Unit) {
        onConnecting = on
    }

    fun setOnConnectErrorListener(on: () -> Unit) {
        onConnectError = on
    }

    override fun b(owner: m_2) {
        super.b(owner)
        mChatManager.L(this)
        // Connect is skipped when either uid or token is empty.
        if (uid.isNotEmpty() && token.isNotEmpty()) {
            StChatManager.instance.connect(uid, token)
        }
    }

    override fun t(owner: m_2) {
        super.t(owner)
        mChatManager.N1(this)
        // Only onConnectError is cleared here. onConnecting and onConnected keep their handlers.
        onConnectError = null
    }

    override fun B(status: Int) {
        v.a.a.d("====================im connect======================$status")
        // Raw connection status codes reported by the IM connection
        when(status) {
            1, 2 -> {
                onConnecting?.invoke()
            }
            0 -> {
                onConnected?.invoke()
            }
            -6, -5, -3 -> {
                v.a.a.d("====================im connect error======================$status")
                onConnectError?.invoke()
            }
        }
    }
}
