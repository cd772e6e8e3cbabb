/*
 * Singleton function object taking an Int reason code, usable as an (Int) -> Unit callback.
 */
package com.dorvolor.av.lib.message

/**
 * 其他原因断开
 */
internal object MessageHandlerOnOtherReason : (Int) -> Unit {
    override fun invoke(reason: Int) {
    }
}
