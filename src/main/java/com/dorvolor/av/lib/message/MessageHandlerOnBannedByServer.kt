/*
 * Singleton object implementing () -> Unit, so it can be handed over as a plain callback.
 */
package com.dorvolor.av.lib.message

/**
 * 被服务器封禁
 */
internal object MessageHandlerOnBannedByServer : () -> Unit {
    override fun invoke() {
    }
}
