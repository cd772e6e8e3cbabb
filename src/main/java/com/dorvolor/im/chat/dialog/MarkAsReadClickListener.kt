/*
 * On a handled click, this starts deleting the sheet's conversation in the fragment's lifecycle
 * scope, runs the completion callback and closes the sheet. Clicks within interval ms of the last
 * handled one are dropped.
 */
package com.dorvolor.im.chat.dialog

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorvolor.im.android.sdk.core.StChatManager
import kotlinx.coroutines.launch

class MarkAsReadClickListener(
  private val interval: Long,
  private val more: DialogBottomSheetConversationItemMore,
) : View.OnClickListener {

  private var lastClickTime: Long = 0

  override fun onClick(v: View) {

    if (interval == 0L) {
      more.lifecycleScope.launch { StChatManager.deleteConversation(more.conversation) }
      // Runs as soon as launch returns, without waiting for the deletion to finish.
      more.getCompleteCallback()?.invoke()

      more.dismiss()

      return
    }

    // Ignore clicks that come within [interval] ms of the last handled one.
    val now = SystemClock.elapsedRealtime()
    if ((now - lastClickTime) < interval) return

    more.lifecycleScope.launch { StChatManager.deleteConversation(more.conversation) }
    more.getCompleteCallback()?.invoke()

    more.dismiss()

    lastClickTime = SystemClock.elapsedRealtime()
  }

}
