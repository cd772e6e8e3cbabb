/*
 * Singleton function object of type () -> Unit, usable as a no-argument callback.
 */
package com.dorvolor.av.lib.message

/**
 * 被挤下线
 */
internal object MessageHandlerOnForcedOffline : () -> Unit {
    override fun invoke() {
    }
}
