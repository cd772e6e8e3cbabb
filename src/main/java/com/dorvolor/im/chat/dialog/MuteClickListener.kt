package com.dorvolor.im.chat.dialog

import android.os.SystemClock
import android.view.View

class MuteClickListener(
  private val interval: Long,
  private val more: DialogBottomSheetConversationItemMore
) : View.OnClickListener {

  private var lastClickTime: Long = 0

  /**
   * Toggles mute through the sheet. An interval of 0 handles every click.
   */
  override fun onClick(v: View) {

    if (interval == 0L) {
      more.setMuteNotification()
      return
    }

    // Ignore clicks that come within [interval] ms of the last handled one.
    val now = SystemClock.elapsedRealtime()
    if ((now - lastClickTime) < interval) return

    more.setMuteNotification()

    lastClickTime = SystemClock.elapsedRealtime()
  }

}
