/*
 * Singleton object implementing () -> Unit, passable as a no-argument callback wherever one is
 * expected.
 */
package com.dorvolor.av.lib.message

/**
 * 网络断开
 */
internal object MessageHandlerOnDisconnected : () -> Unit {
    override fun invoke() {
    }
}
