/*
 * Switches an activity's system bars between hidden and shown, and can draw the activity edge to
 * edge under a clear status bar. Each method fails on a null activity through the Kotlin null
 * check.
 */
package app.utils;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.view.WindowCompat;

import app.common.ui.SystemBarUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ImmersiveHelper {
    public static final ImmersiveHelper instance = new ImmersiveHelper();

    public final void hideSystemBars(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // prepare runs before the hide call here and before the show call in showSystemBars.
        SystemBarUtils.prepare(activity);
        SystemBarUtils.hide(activity);

    }


    public final void showSystemBars(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SystemBarUtils.prepare(activity);
        SystemBarUtils.show(activity);

    }

    /**
     * Lays the activity out behind a transparent status bar; the screen pads its own top.
     */
    public static void applyImmersive(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Turning off decor fitting lets the content extend under the system bars.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
