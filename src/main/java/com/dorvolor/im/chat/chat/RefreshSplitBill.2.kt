package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The IO work finishes before the row refresh, because withContext suspends until it returns.
 */
suspend fun ChatActivity.refreshSplitBill(oldReceiptMessage: ReceiptMessage, paid: Int, tmmMessage: TmmMessage, position: Int) {
    withContext(Dispatchers.IO) {
        SplitBillPaidStatusUpdate(oldReceiptMessage, paid, tmmMessage).execute()
    }
    adapter.notifyItemChanged(position)
}
