/*
 * Keeps the contacts picked as forward targets and sends a set of messages to each of them.
 * addContact and removeContact edit selectedContacts, and removal matches by uid through
 * SelectContact.equals. sendMessage starts a coroutine that opens a conversation for each contact,
 * sends every message in order with a 50 ms pause after each, and then sends the optional leave
 * message. When all contacts are done, it clears the list it was given.
 */
package com.dorvolor.im.chat.ui.forward

import androidx.lifecycle.ViewModel
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.TextMessageContent
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.send
import com.dorvolor.im.android.sdk.extension.sendText
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForwardMessageViewModel : ViewModel() {

    var selectedContacts: MutableList<SelectContact> = mutableListOf()

    fun addContact(position: Int, contact: SelectContact) {
        selectedContacts.add(contact)
    }

    fun removeContact(contact: SelectContact) {
        // Removes the first element whose uid matches, so a different instance with the same uid
        // is still removed.
        selectedContacts.remove(contact)
    }

    suspend fun sendLeaveMessage(leaveMessage: String?, conversation: Conversation) {
        // Null, empty or whitespace-only text sends nothing and also skips the pause.
        if (leaveMessage.isNullOrEmpty() || leaveMessage.isBlank()) {
            return
        }
        sendText(conversation, leaveMessage)
        // Waits 50 ms after the text, matching the spacing used between forwarded messages.
        delay(50)
    }

    fun sendMessage(selectContacts: MutableList<SelectContact>, forwardMessage: List<Message>?, leaveMessage : String?) {
        // Returns at once, and the sends run later in the launched coroutine.
        GlobalScope.launch {
            for (contact in selectContacts) {
                if (forwardMessage != null) {
                    val conversation: Conversation =
                        StChatManager.newConversation(contact.uid, contact.conversationType)
                    for (msg in forwardMessage) {
                        // Text is rebuilt in a new TextMessageContent from its content; other content is
                        // resent as is.
                        if (msg.content is TextMessageContent) {
                            val textMessageContent = msg.content as TextMessageContent
                            conversation.send(
                                TextMessageContent(
                                    textMessageContent.content
                                )
                            )
                        } else {
                            conversation.send(msg.content)
                        }
                        delay(50)
                    }
                    sendLeaveMessage(leaveMessage, conversation)
                }
            }
            // Runs only after every contact has been handled. If the caller passed
            // selectedContacts itself, this also empties the selection.
            selectContacts.clear()
        }
    }
}
