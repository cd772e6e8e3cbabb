package com.dorvolor.im.chat.chat

object DeleteMessageNoop : () -> Unit {
    override fun invoke() {
    }

}
