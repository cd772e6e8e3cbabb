package com.dorvolor.im.chat.vm

import androidx.lifecycle.LiveDataScope
import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.sdk.message.TmmConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Emits up to five messages on each side of the focused one, with the focused message in between.
suspend fun LiveDataScope<List<TmmMessage>>.emitAroundMessages(
    tmmConversation: TmmConversation,
    focusIndex: Long
) {
    withContext(Dispatchers.IO) {
        val list = arrayListOf<TmmMessage>()
        val before = StConversationManager.getMessages(tmmConversation, focusIndex, true, 5)
        val after = StConversationManager.getMessages(tmmConversation, focusIndex, false, 5)
        // focusIndex is both the paging anchor for the two reads and the id of the centre message.
        val centen = StConversationManager.getMessage(focusIndex)
        // The order is before, focused, after, so the focused message always sits at index
        // before.size.
        list.addAll(before)
        list.add(centen)
        list.addAll(after)
        emit(list)
    }
}
