/*
 * Fades views in and out with Android alpha animations. show and hide build a fade with
 * createFadeAnimation and hand it to showWithAnimation or hideWithAnimation, which cancel any
 * animation already running on the view. Showing makes the view VISIBLE before the fade starts,
 * while hiding applies the requested visibility only when the fade ends.
 */
package app.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import kotlin.jvm.internal.Intrinsics;

public final class ViewFadeHelper {
    
    public static final void show(final View view, long duration) {
        Intrinsics.checkNotNullParameter(view, "view");
        showWithAnimation(view, createFadeAnimation(0F, 1F, duration));
    }
    
    public static final void hide(final View view, long duration, final int visibility) {
        Intrinsics.checkNotNullParameter(view, "view");
        hideWithAnimation(view, createFadeAnimation(1F, 0F, duration), visibility);
    }
    
    /**
     * Runs alpha from a to b over duration milliseconds on a fast-out, slow-in curve, so the
     * change is quick at first and eases into the final value.
     */
    public static final Animation createFadeAnimation(float a, float b, long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(a, b);
        alphaAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }
    
    public static final void showWithAnimation(final View view, final Animation animation) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(animation, "animation");
        view.clearAnimation();
        animation.reset();
        animation.setStartTime(0);
        // The view must be visible before the fade-in starts, otherwise none of it would be drawn
        // while alpha rises.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
    
    // Applies the given visibility once the animation has finished
    public static final void hideWithAnimation(final View view, final Animation animation, final int visibility) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(animation, "animation");
        // Returns before touching any running animation when the view already has the target
        // visibility, so repeated hide calls do not restart the fade.
        if (view.getVisibility() == visibility) {
            return;
        }
        view.clearAnimation();
        animation.reset();
        animation.setStartTime(0);
        // The listener stays on the Animation object, so reusing this same instance later will
        // again set the visibility when it ends.
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Until this point the view stays in layout at its fading alpha. View.GONE
                        // frees its space only now, while View.INVISIBLE keeps it.
                        view.setVisibility(visibility);
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        view.startAnimation(animation);
    }
}
