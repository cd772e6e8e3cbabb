/*
 * Shows the same centered, transparent loading popup as the Fragment variant, but built from a
 * Context, with an optional LoadingView tint.
 */
package com.dorvolor.im.state

import android.content.Context
import android.view.View
import com.dorvolor.im.R
import com.dorvolor.im.widget.LoadingView
import razerdp.basepopup.BasePopupWindow

class LoadingPopupWindow : BasePopupWindow {

    /**
     * setContentView must run first, because the tint lookup below reads contentView.
     */
    constructor(context: Context, loadingColor: Int = 0) : super(context) {
        setContentView(onCreateContentView())
        setBackgroundColor(0)
        // 17 is Gravity.CENTER
        setPopupGravity(17)
        setClipChildren(true)
        if (loadingColor != 0) {
            contentView.findViewById<LoadingView>(R.id.loading_view).setColor(loadingColor)
        }
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_loading_layout)
    }
}
