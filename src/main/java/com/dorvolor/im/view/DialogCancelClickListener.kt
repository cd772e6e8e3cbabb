package com.dorvolor.im.view

import android.os.SystemClock
import android.view.View

class DialogCancelClickListener(
  private val intervalMillis: Long,
  private val common: DialogCommon,
  private val block: () -> Unit
) : View.OnClickListener {
  var lastClickTime: Long = 0L
  override fun onClick(v: View) {
    if (intervalMillis == 0L) {
      block.invoke()
      common.dismiss()
      return
    }
    // With 500, a tap 200 ms after the last accepted one runs neither block nor dismiss.
    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
      return
    }
    block.invoke()
    common.dismiss()
    lastClickTime = SystemClock.elapsedRealtime()
  }
}
