/*
 * visible is true when the keyboard has opened and false when it has closed.
 */
package com.dorvolor.im.style.widget.keyborad

interface OnKeyboardStateListener {
    fun onKeyboardStateChanged(visible: Boolean)
}
