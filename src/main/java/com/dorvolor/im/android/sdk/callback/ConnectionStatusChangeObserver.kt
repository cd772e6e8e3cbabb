/*
 * Ties IM connection status listening to a Lifecycle. Construction registers the object as a
 * lifecycle observer. onCreate then adds it as a connection listener and starts a connection.
 * onDestroy removes the listener. Each status change is mapped onto one of three optional
 * callbacks.
 */
package com.dorvolor.im.android.sdk.callback

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.core.StChatManager
import androidx.lifecycle.LifecycleOwner
import cn.wildfirechat.remote.OnConnectionStatusChangeListener

class ConnectionStatusChangeObserver(private val lifecycle: Lifecycle, private val uid: String, private val token: String) : DefaultLifecycleObserver, OnConnectionStatusChangeListener {
    // 连接中
    var onConnecting: (() -> Unit)? = null
    // 连接成功
    var onConnected: (() -> Unit)? = null
    // 连接异常
    var onConnectError: (() -> Unit)? = null

    /**
     * Lazy, so ChatManager.Instance() is first fetched in onCreate.
     */
    private val mChatManager by lazy {
        ChatManager.Instance()
    }

    init {
        // If the lifecycle is already past CREATED, androidx dispatches onCreate right here during
        // construction.
        lifecycle.addObserver(this)
    }

    fun setOnConnectingListener(on: () -> Unit) {
        onConnecting = on
    }

    fun setOnConnectErrorListener(on: () -> Unit) {
        onConnectError = on
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        mChatManager.addConnectionChangeListener(this)
        // An empty uid or token skips connecting, but the listener stays registered.
        if (uid.isNotEmpty() && token.isNotEmpty()) {
            StChatManager.instance.connect(uid, token)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mChatManager.removeConnectionChangeListener(this)
        // Only onConnectError is cleared, and the other two callbacks keep their references.
        onConnectError = null
    }

    override fun onConnectionStatusChange(status: Int) {
        timber.log.Timber.d("====================im connect======================$status")
        // Raw connection status codes reported by the IM connection
        when(status) {
            // Any other status invokes no callback.
            1, 2 -> {
                onConnecting?.invoke()
            }
            0 -> {
                onConnected?.invoke()
            }
            -6, -5, -3 -> {
                timber.log.Timber.d("====================im connect error======================$status")
                onConnectError?.invoke()
            }
        }
    }
}
