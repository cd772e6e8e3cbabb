/*
 * Shows a centered loading popup over the page that neither outside taps nor the back key can
 * close, so the caller must dismiss it explicitly. The Context and Fragment constructors apply
 * identical setup.
 */
package com.dorvolor.im.state

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

class PageLoadingDialog : BasePopupWindow {

    constructor(ctx: Context) : super(ctx) {
        setContentView(onCreateContentView())
        // Together with the next two calls, this keeps the popup open until dismiss is called in
        // code.
        setOutSideDismiss(false)
        setOutSideTouchable(false)
        setBackPressEnable(false)
        setBackgroundColor(0)
        // 17 is Gravity.CENTER
        setPopupGravity(17)
        setClipChildren(true)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.app_state_loading_page_layout)
    }

    /**
     * Mirrors the Context constructor step for step. A change to one should be made in both.
     */
    constructor(ctx: Fragment) : super(ctx) {
        setContentView(onCreateContentView())
        setOutSideDismiss(false)
        setOutSideTouchable(false)
        setBackPressEnable(false)
        setBackgroundColor(0)
        // 17 is Gravity.CENTER
        setPopupGravity(17)
        setClipChildren(true)
    }
}
