/*
 * Wires the stages of a message send into ChatActivity. On prepare the new message is added and
 * the list jumps to the end. On update its row is refreshed, and the error code may show a toast
 * or trigger a block check. On receive the message is added, and the list follows only if it was
 * at the bottom.
 */
package com.dorvolor.im.chat.chat

import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.extension.isSensitiveWordError
import com.dorvolor.im.android.sdk.extension.isUserBannedError
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.activity_chat.*

class ChatMessageListenerSendCallback(private val activity: ChatActivity) : ((SendMessageListener) -> Unit) {
   override fun invoke(receiver: SendMessageListener) {
      // Prepare scrolls unconditionally, unlike the receive path below, which depends on the
      // bottom check.
      receiver.setOnPrepareListener {
         activity.addMessageToList(it)
         activity.scrollToLastMessage()
      }
      // The scroll check is taken before updating, to tell whether the list sits at the bottom.
      receiver.setOnUpdateMessageListener { message, code ->
         activity.updateMessage(message, !activity.chatMessageListView.canScrollVertically(1))
         // Sensitive-word and banned-user errors each show a toast and skip the block check.
         if (isSensitiveWordError(code)) {
            ToastHelper.instance.showToastText(activity.getString(R.string.string_sensitive_word))
            return@setOnUpdateMessageListener
         }
         if (isUserBannedError(code)) {
            ToastHelper.instance.showToastText(activity.getString(R.string.string_user_banned))
            return@setOnUpdateMessageListener
         }
         // Block status is checked only outside groups, given whether the send failed.
         if (!activity.isGroup) activity.checkBlockStatus(message.isSendFailed())
      }
      receiver.setOnReceiveMessageListener {
         // Read before adding, since the new item changes whether the list is at the bottom.
         val isVisBottom = activity.chatMessageListView.isVisBottom
         activity.addMessageToList(it)
         activity.scrollToBottom(isVisBottom)
         // Transfer messages refresh the title and member count; secret-type messages switch the
         // toolbar with true.
         if (it.isTransferType()) activity.refreshTitleAndMemberCount()
         if (it.isSecretType()) activity.updateToolbar(true)
      }
   }
}
