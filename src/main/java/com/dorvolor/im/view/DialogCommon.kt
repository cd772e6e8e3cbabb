/*
 * Shows a two-button confirmation popup. The layout is inflated once in init. Callers attach the
 * cancel and confirm actions, then showDialog displays the popup and fills in the message and the
 * button labels. Each button's listener runs its action and then dismisses the popup.
 */
package com.dorvolor.im.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

/**
 * 通用的弹出dialog
 **/
class DialogCommon(context: Context) : BasePopupWindow(context) {
  init {
    setContentView(onCreateContentView())
  }

  /**
   * Each call installs a fresh listener with its own 500 ms throttle; block runs before dismiss.
   */
  fun setOnCancelListener(block: () -> Unit) {
    contentView
      .findViewById<TextView>(R.id.cancelBtn)
      .setOnClickListener(DialogCancelClickListener(500, this, block))
  }

  /**
   * As with the cancel setter, a later call replaces the earlier confirm action and its throttle
   * state.
   */
  fun setOnConfirmListener(block: () -> Unit) {
    contentView
      .findViewById<TextView>(R.id.confirmBtn)
      .setOnClickListener(DialogConfirmClickListener(500, this, block))
  }

  /**
   * color is a color resource id resolved through ContextCompat, not a raw ARGB value.
   */
  fun setConfirmTextColor(color: Int) {
    contentView
      .findViewById<TextView>(R.id.confirmBtn)
      .setTextColor(ContextCompat.getColor(context, color))
  }

  fun showDialog(
    content: String,
    cancelBtnText: String? = null, confirmBtnText: String? = null
  ) {
    showPopupWindow()
    contentView
      .findViewById<TextView>(R.id.contentTitleView)
      .text = content
    // Null button labels fall back to the string_cancel and string_delete resources.
    contentView
      .findViewById<TextView>(R.id.cancelBtn)
      .text = cancelBtnText ?: context.resources.getString(R.string.string_cancel)
    contentView
      .findViewById<TextView>(R.id.confirmBtn)
      .text = confirmBtnText ?: context.resources.getString(R.string.string_delete)
  }

  fun onCreateContentView(): View {
    return createPopupById(R.layout.dialog_common_layout)
  }
}
