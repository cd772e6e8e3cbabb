/*
 * Connects a voice send to ChatActivity. The prepared message is added to the list, each update
 * refreshes its row, and no receive listener is installed.
 */
package com.dorvolor.im.chat.chat

import com.dorvolor.im.android.sdk.callback.SendMessageListener

class SendVoiceMessageCallback(private val activity: ChatActivity) : ((SendMessageListener) -> Unit) {
   /**
    * Only adds and updates list entries; no scrolling, and the update code is ignored.
    */
   override fun invoke(receiver: SendMessageListener) {
      receiver.setOnPrepareListener { activity.addMessageToList(it) }
      receiver.setOnUpdateMessageListener { message, _ -> activity.updateMessage(message) }
   }
}
