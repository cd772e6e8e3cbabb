package com.dorvolor.av.lib.message

/**
 * Shared default callback that takes no action on success.
 */
object CommonResultSuccessHandler: () -> Unit {
    override fun invoke() {
        // Default handler: nothing to do on success.
    }
}
