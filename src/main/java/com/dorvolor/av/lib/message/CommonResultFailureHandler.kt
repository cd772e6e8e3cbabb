package com.dorvolor.av.lib.message

import io.agora.rtm.ErrorInfo

/**
 * Shared default callback that discards every error it receives.
 */
object CommonResultFailureHandler: (ErrorInfo) -> Unit {
    override fun invoke(p1: ErrorInfo) {
        // Default handler: failures are ignored.
    }
}
