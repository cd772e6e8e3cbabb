/*
 * Singleton no-argument callback object, typed as () -> Unit so callers can invoke it directly.
 */
package com.dorvolor.av.lib.message

/**
 * 正在连接
 */
internal object MessageHandlerOnConnecting : () -> Unit {
    override fun invoke() {
    }
}
