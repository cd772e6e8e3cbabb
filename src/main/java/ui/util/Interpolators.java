/*
 * Provides one shared linear and one shared decelerate interpolator through getters, plus a helper
 * that remaps animation progress.
 */
package ui.util;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class Interpolators {

    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public static Interpolator getDecelerateInterpolator() {
        return decelerateInterpolator;
    }

    public static Interpolator getLinearInterpolator() {
        return linearInterpolator;
    }

    // Maps progress in [0.4, 1] onto [0, 1]; anything below 0.4 yields 0
    public static float remapProgress(float progress) {
        // For example 0.7 gives 0.3 / 0.6 = 0.5 and 1 gives 1; the result is continuous at 0.4,
        // and input above 1 is not clamped, giving values above 1.
        return progress < 0.4f ? 0f : ((progress - 0.4f) / (1 - 0.4f));
    }

}
