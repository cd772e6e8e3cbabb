/*
 * Stateless singleton implementing () -> Unit, usable directly as a no-argument callback value.
 */
package com.dorvolor.av.lib.message

/**
 * 连接成功
 */
internal object MessageHandlerOnConnected : () -> Unit {
    override fun invoke() {
    }
}
