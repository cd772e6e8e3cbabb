/*
 * Holds no state; its companion reads the pixel height from the context's display metrics and
 * needs no instance.
 */
package app.im.core.base.util.config

import android.content.Context

class ScreenUtils {
    companion object {
        /** The height of the screen the context shows on, in pixels. */
        fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    }
}
