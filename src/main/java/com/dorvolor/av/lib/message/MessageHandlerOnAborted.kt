/*
 * Singleton no-argument function object, passable wherever a () -> Unit callback is expected.
 */
package com.dorvolor.av.lib.message

/**
 * 主动断开
 */
internal object MessageHandlerOnAborted : () -> Unit {
    override fun invoke() {
    }
}
