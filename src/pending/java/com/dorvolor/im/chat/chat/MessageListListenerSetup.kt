package com.dorvolor.im.chat.chat

import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.extension.isSensitiveWordError
import com.dorvolor.im.android.sdk.extension.isUserBannedError
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.activity_chat.*

class MessageListListenerSetup(private val activity: ChatActivity) : ((SendMessageListener) -> Unit) {
   override fun invoke(receiver: SendMessageListener) {
      receiver.setOnPrepare {
         activity.addMessageToList(it)
         activity.scrollToLastMessage()
      }
      // The scroll check is taken before updating, to tell whether the list sits at the bottom.
      receiver.setOnUpdateMessage { message, code ->
         activity.updateMessage(message, !activity.cv.canScrollVertically(1))
         // Sensitive-word and banned-user errors each show a toast and skip the block check.
         if (isSensitiveWordError(code)) {
            ToastHelper.instance.showToastText(activity.getString(R.string.string_sensitive_word))
            return@setOnUpdateMessage
         }
         if (isUserBannedError(code)) {
            ToastHelper.instance.showToastText(activity.getString(R.string.string_user_banned))
            return@setOnUpdateMessage
         }
         // Block status is checked only outside groups, given whether the send failed.
         if (!activity.isGroup) activity.checkBlockStatus(message.isSendFailed())
      }
      receiver.setOnReceiveMessage {
         // Read before adding, since the new item changes whether the list is at the bottom.
         val isVisBottom = activity.cv.isVisBottom()
         activity.addMessageToList(it)
         activity.scrollToBottom(isVisBottom)
         if (it.isTransferType()) activity.refreshTitleAndMemberCount()
         if (it.isSecretType()) activity.updateToolbar(true)
      }
   }
}
