/*
 * Dismisses its AddressDialog on click but ignores taps that come within intervalMillis of the
 * last accepted one; an interval of 0 dismisses on every tap.
 */
package com.dorvolor.im.view

import android.os.SystemClock
import android.view.View

class AddressDialogClickListener(
  private val intervalMillis: Long,
  private val dialog: AddressDialog
) : View.OnClickListener {
  var lastClickTime: Long = 0L
  override fun onClick(v: View) {
    if (intervalMillis == 0L) {
      dialog.dismiss()
      return
    }
    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
      return
    }
    dialog.dismiss()
    lastClickTime = SystemClock.elapsedRealtime()
  }
}
