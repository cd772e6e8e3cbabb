/*
 * Shows a one-button message popup. It is inflated once in init and given a confirm action through
 * setOnConfirmListener. showMessage then displays it and fills the message and the button label.
 */
package com.dorvolor.im.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

class SingleDialogCommon(context: Context) : BasePopupWindow(context) {
  init {
    setContentView(onCreateContentView())
  }

  /**
   * The listener drops taps within 500 ms of the last accepted one and runs block before dismiss.
   */
  fun setOnConfirmListener(block: () -> Unit) {
    contentView
      .findViewById<TextView>(R.id.confirmBtn)
      .setOnClickListener(SingleDialogConfirmClickListener(500, this, block))
  }

  fun showMessage(
    content: String,
    confirmBtnText: String? = null
  ) {
    // The popup is shown before its texts are set, and both happen in the same call.
    showPopupWindow()
    contentView
      .findViewById<TextView>(R.id.contentTitleView)
      .text = content
    // A null label falls back to the string_ok resource.
    contentView
      .findViewById<TextView>(R.id.confirmBtn)
      .text = confirmBtnText ?: context.resources.getString(R.string.string_ok)
  }

  fun onCreateContentView(): View {
    return createPopupById(R.layout.single_dialog_common_layout)
  }
}
