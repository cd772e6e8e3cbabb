/*
 * Base for the acknowledgement contents: the whole payload is the message UID written as decimal
 * text, and decode parses it back, so encode and decode must stay symmetric.
 */
package com.dorvolor.im.android.sdk.message

import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.MessagePayload

abstract class AckMessage(open var messageUid: Long = 0) : MessageContent() {

    override fun digest(message: Message?) = ""

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.content = messageUid.toString()
        return payload
    }

    override fun decode(payload: MessagePayload?) {
        // Throws if the payload is null or its content is not a valid long.
        messageUid = payload!!.content.toLong()
    }

    override fun toString(): String{
        return "AckMessage(messageUid=$messageUid" + ";type=" + type +")"
    }

}
