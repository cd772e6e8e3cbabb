/*
 * Hides and shows the status and navigation bars together, through an insets controller fetched
 * fresh for the activity's window on every call. Call prepare before hide so that a swipe from the
 * edge brings the bars back only briefly; otherwise the controller keeps whatever behaviour it
 * already has.
 */
package app.common.ui;

import android.app.Activity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Hides and shows the status and navigation bars of an activity (full-screen media).
 */
public final class SystemBarUtils {
    private SystemBarUtils() {
    }

    /** Lets the bars come back for a while on a swipe from the edge while they are hidden. */
    public static void prepare(Activity activity) {
        controller(activity).setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void hide(Activity activity) {
        controller(activity).hide(WindowInsetsCompat.Type.systemBars());
    }

    public static void show(Activity activity) {
        controller(activity).show(WindowInsetsCompat.Type.systemBars());
    }

    private static WindowInsetsControllerCompat controller(Activity activity) {
        return WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
    }
}
