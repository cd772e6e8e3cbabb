/*
 * Singleton function object taking an AVMessage, usable as an (AVMessage) -> Unit callback.
 */
package com.dorvolor.av.lib.message

import com.dorvolor.av.lib.model.AVMessage

/**
 * 接收到消息
 */
internal object MessageHandlerOnMessage : (AVMessage) -> Unit {
    override fun invoke(message: AVMessage) {
    }
}
