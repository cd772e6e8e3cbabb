/*
 * Opens the contact info screen for the sheet's conversation, then closes the sheet. Any click
 * that lands within interval ms of the last handled one is dropped, and an interval of zero skips
 * that check.
 */
package com.dorvolor.im.chat.dialog

import android.os.SystemClock
import android.view.View
import com.dorvolor.im.contacts.info.ContactsInfoActivity

class ContactInfoClickListener(
  private val interval: Long,
  private val more: DialogBottomSheetConversationItemMore,
) : View.OnClickListener {

  private var lastClickTime: Long = 0

  override fun onClick(v: View) {

    if (interval == 0L) {
      ContactsInfoActivity.launch(more.requireContext(), more.conversation.conversationId)
      more.dismiss()
      return
    }

    // Ignore clicks that come within [interval] ms of the last handled one.
    val now = SystemClock.elapsedRealtime()
    // With interval 500, a click handled at 10000 and a next click at 10300 give 300 < 500, so the
    // second is dropped.
    if ((now - lastClickTime) < interval) return

    ContactsInfoActivity.launch(more.requireContext(), more.conversation.conversationId)
    more.dismiss()

    lastClickTime = SystemClock.elapsedRealtime()
  }

}
