/*
 * Lets a screen react to taps on panel trigger views.
 */
package com.dorvolor.im.style.widget.keyborad

import android.view.View

/**
 * Told of a click on a panel's trigger view, after its selected state has been updated.
 */
interface OnViewClickListener {
    fun onViewClick(view: View)
}
