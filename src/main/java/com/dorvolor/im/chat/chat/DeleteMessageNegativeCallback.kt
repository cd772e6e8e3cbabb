/*
 * Shared no-op callback, passed where a () -> Unit is required.
 */
package com.dorvolor.im.chat.chat

object DeleteMessageNegativeCallback : () -> Unit {
    override fun invoke() {
    }

}
