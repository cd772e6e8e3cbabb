/*
 * Observer for the result of taking a transfer, built per request with the transfer message, the
 * chat message, its row position and the hosting ChatActivity. Every result hides the loading
 * indicator. A non-null one copies the server status onto the transfer message, rewrites the
 * stored message content on the IO dispatcher, then refreshes the row and opens the transfer
 * details screen. A null one only shows a retry toast.
 */
package com.dorvolor.im.chat.chat

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.chat.model.TmmMessage
import app.utils.ToastHelper
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.TransferResultEntity
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.TransferAccountsMessage
import com.dorvolor.im.android.sdk.message.java.TransferAccountsMessageContent
import com.dorvolor.im.mine.transfer.TransferAccountInfoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each emission it receives repeats the whole sequence; nothing here removes the observer.
 */
class TakeTransferAccountsCallback<T>(
    private val transferMessage: TransferAccountsMessage,
    private val activity: ChatActivity,
    private val chatMessage: TmmMessage,
    private val position: Int
) : Observer<T> {
    override fun onChanged(data: T) {
        // Null means no result and leads to the retry toast; any other non-entity value throws
        // ClassCastException.
        val transferResultEntity = data as TransferResultEntity?
        activity.hideLoading()
        if (transferResultEntity != null) {
            // The coroutine is tied to the activity's lifecycle, so if the activity is destroyed
            // first it is cancelled, and neither the redraw nor the details screen happens.
            activity.lifecycleScope.launch {
                // The rebuilt content is stored off the main thread, before the row is redrawn.
                withContext(Dispatchers.IO) {
                    // Status is taken from the server result, not from the stored message.
                    transferMessage.status = transferResultEntity.status
                    val messageId = chatMessage.messageId
                    // The new content copies the chat message's body, transfer payload and extras,
                    // and replaces whatever is stored under that message id.
                    val newContent = TransferAccountsMessageContent()
                    newContent.content = chatMessage.messageBody
                    newContent.message = chatMessage.transferAccountsMessage
                    newContent.extras = chatMessage.extras
                    StChatManager.updateMessageContent(messageId, newContent)
                }
                // After withContext returns this runs on lifecycleScope's main dispatcher, so the
                // adapter is touched on Main.
                activity.adapter.notifyItemChanged(position)

                // Opens the details with the fresh status and whether the current user is the
                // receiver.
                TransferAccountInfoActivity.start(
                    activity,
                    transferMessage.money,
                    transferMessage._id,
                    transferResultEntity.status,
                    UserDataManager.instance.isUidMatch(transferMessage.recUid),
                    transferResultEntity.transfering()
                )
            }
        } else {
            ToastHelper.instance.showToastText("Please try again")
        }
    }
}
