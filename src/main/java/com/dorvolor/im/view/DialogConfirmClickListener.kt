/*
 * Runs the confirm action and then dismisses the DialogCommon on tap. Taps within intervalMillis
 * of the last accepted one are ignored, and 0 turns the throttle off.
 */
package com.dorvolor.im.view

import android.os.SystemClock
import android.view.View

class DialogConfirmClickListener(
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
    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
      return
    }
    block.invoke()
    common.dismiss()
    lastClickTime = SystemClock.elapsedRealtime()
  }
}
