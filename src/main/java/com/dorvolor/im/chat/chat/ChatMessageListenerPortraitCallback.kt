/*
 * Refreshes a single chat row after a message's data changes; a null message does nothing. The
 * coroutine lives in the activity's lifecycleScope. The list is searched on Dispatchers.IO, and
 * the adapter is written and notified only on Dispatchers.Main.
 */
package com.dorvolor.im.chat.chat

import androidx.lifecycle.lifecycleScope
import app.chat.model.TmmMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatMessageListenerPortraitCallback(private val activity: ChatActivity) : ((TmmMessage?) -> Unit) {
   override fun invoke(message: TmmMessage?) {
      if (message != null) {
         activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
               // Searches off the main thread, then switches to Main to touch the adapter.
               val position = activity.adapter.items.indexOf(message)
               withContext(Dispatchers.Main) {
                  // indexOf gives -1 when the message is absent; then nothing is refreshed.
                  if (position >= 0) {
                     // Puts in the passed instance so the row redraws with its state.
                     activity.adapter.items[position] = message
                     // notifyItemChanged rebinds just this row rather than the whole list.
                     activity.adapter.notifyItemChanged(position)
                  }
               }
            }
         }
      }
   }
}
