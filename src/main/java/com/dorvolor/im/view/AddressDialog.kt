/*
 * Shows a popup with a title line and a body text, dismissed by tapping the back view. The layout
 * is inflated once in init. Each showContent call shows the popup first, then fills both texts and
 * installs a new throttled close listener. A null title falls back to the string_coin_address
 * resource.
 */
package com.dorvolor.im.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

/**
 * 地址详情
 **/
class AddressDialog(context: Fragment) : BasePopupWindow(context) {
  init {
    setContentView(onCreateContentView())
  }

  fun showContent(content: String, titleView: String? = null) {
    showPopupWindow()
    contentView
      .findViewById<TextView>(R.id.titleView)
      .text = titleView ?: context.resources.getString(R.string.string_coin_address)
    contentView
      .findViewById<TextView>(R.id.contentView)
      .text = content
    contentView
      .findViewById<View>(R.id.backView)
      .setOnClickListener(
        AddressDialogClickListener(
          500,
          this
        )
      )
  }

  fun onCreateContentView(): View {
    return createPopupById(R.layout.dialog_coin_withdraw_address)
  }
}
