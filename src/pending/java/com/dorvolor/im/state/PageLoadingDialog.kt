package com.dorvolor.im.state

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

/**
 * Both constructors apply identical settings, so a change to one must be repeated in the other.
 */
class PageLoadingDialog : BasePopupWindow {

    constructor(ctx: Context) : super(ctx) {
        y0(false)
        x0(false)
        h0(false)
        j0(0)
        // 17 is Gravity.CENTER
        C0(17)
        e0(true)
    }

    override fun j(): View {
        return createPopupById(R.layout.app_state_loading_page_layout)
    }

    constructor(ctx: Fragment) : super(ctx) {
        y0(false)
        x0(false)
        h0(false)
        j0(0)
        // 17 is Gravity.CENTER
        C0(17)
        e0(true)
    }
}
