package com.dorvolor.im.state

import android.view.View
import androidx.fragment.app.Fragment
import com.dorvolor.im.R
import com.dorvolor.im.widget.LoadingView
import razerdp.basepopup.BasePopupWindow

class LoadingFragmentPopupWindow(
    fragment: Fragment,
    loadingColor: Int = 0
) : BasePopupWindow(fragment) {

    init {
        j0(0)
        // 17 is Gravity.CENTER
        C0(17)
        e0(true)
        // A loadingColor of 0 keeps the LoadingView's own color. Any other value is passed to
        // setColor.
        if (loadingColor != 0) {
            contentView.findViewById<LoadingView>(R.id.loading_view).setColor(loadingColor)
        }
    }

    override fun j(): View {
        return createPopupById(R.layout.popup_loading_layout)
    }
}
