/*
 * Pixel sizes of the display. Screen width and height come from the system-wide Resources' display
 * metrics, and window width from the application's own Resources, which can report a different
 * width.
 */
package app.common.lib.util;

import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The width the app's windows get, from the app's own display metrics. */
    public static int getWindowWidth() {
        return com.blankj.utilcode.util.Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
