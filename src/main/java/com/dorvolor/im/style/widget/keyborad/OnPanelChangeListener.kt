/*
 * Told as the helper switches between keyboard and panels; onPanelSizeChanged gives a panel's old
 * and new size in px whenever its laid-out size changes.
 */
package com.dorvolor.im.style.widget.keyborad

import com.dorvolor.im.style.widget.keyborad.view.PanelView

interface OnPanelChangeListener {
    fun onKeyboardShown()

    fun onPanelHidden()

    fun onPanelShown(view: PanelView)

    fun onPanelSizeChanged(
        panelView: PanelView,
        portrait: Boolean,
        oldWidth: Int,
        oldHeight: Int,
        width: Int,
        height: Int
    )
}
