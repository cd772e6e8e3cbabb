package com.dorvolor.im.chat.dialog

import android.os.SystemClock
import android.view.View

class CancelClickListener(
  private val interval: Long,
  private val more: DialogBottomSheetConversationItemMore,
) : View.OnClickListener {

  private var lastClickTime: Long = 0

  /**
   * lastClickTime starts at 0, so the first click passes once uptime exceeds the interval.
   */
  override fun onClick(v: View) {

    if (interval == 0L) {
      more.dismiss()
      return
    }

    // Ignore clicks that come within [interval] ms of the last handled one.
    val now = SystemClock.elapsedRealtime()
    if ((now - lastClickTime) < interval) return

    more.dismiss()

    lastClickTime = SystemClock.elapsedRealtime()
  }

}
