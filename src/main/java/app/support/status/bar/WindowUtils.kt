/*
 * Status-bar helpers: one reads the bar height through BarUtils, and the other pads the window
 * content so a caller can pass that height as the top inset.
 */
package app.support.status.bar

import android.view.ViewGroup
import android.view.Window
import com.blankj.utilcode.util.BarUtils

object WindowUtils {

    /**
     * The status bar's height in pixels.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int = BarUtils.getStatusBarHeight()

    /**
     * Sets the top padding of the window's content view, so content laid out behind the status
     * bar starts below it.
     */
    @JvmStatic
    fun setStatusBarPadding(window: Window, top: Int) {
        val content = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // The first child of the content frame gets the padding, falling back to the frame itself
        // when it has no children. The left, right and bottom padding stay as they were.
        val view = content.getChildAt(0) ?: content
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }
}
