package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatActivity.updateMessage(tmmMessage: TmmMessage, scroll: Boolean, visBottom: Boolean) {
    val position = withContext(Dispatchers.Main) {
        // Relies on TmmMessage equality. It returns -1 when the message is not in the list.
        adapter.items.indexOf(tmmMessage)
    }

    timber.log.Timber.d("----------------------ui update Message position---------------------------:" + position + " " + tmmMessage.status);

    // A missing message is neither inserted nor redrawn, but the scroll below still runs.
    if (position >= 0) {
        adapter.items.set(position, tmmMessage)
        adapter.notifyItemChanged(position)
    }
    if (scroll) {
        scrollToBottom(visBottom)
    }
}
