package com.dorvolor.im.view

import android.os.SystemClock
import android.view.View

class SingleDialogConfirmClickListener(
  private val intervalMillis: Long,
  private val common: SingleDialogCommon,
  private val block: () -> Unit
) : View.OnClickListener {
  var lastClickTime: Long = 0L
  override fun onClick(v: View) {
    if (intervalMillis == 0L) {
      block.invoke()
      common.dismiss()
      return
    }
    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
      return
    }
    // lastClickTime is set only after block and dismiss return, so a throwing block leaves it unchanged.
    block.invoke()
    common.dismiss()
    lastClickTime = SystemClock.elapsedRealtime()
  }
}
