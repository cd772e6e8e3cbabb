/*
 * Singleton no-argument function object implementing () -> Unit, callable directly as a callback.
 */
package com.dorvolor.av.lib.message

/**
 * 重连
 */
internal object MessageHandlerOnReconnecting : () -> Unit {
    override fun invoke() {
    }
}
