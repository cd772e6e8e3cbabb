package app.utils;

import android.app.Activity;

import app.common.ui.SystemBarUtils;

import n.f.c.t_2;

public final class ImmersiveHelper {
    public static final ImmersiveHelper instance = new ImmersiveHelper();

    public final void hideSystemBars(Activity activity) {
        t_2.f(activity, "activity");
        // SystemBarUtils.prepare runs before every hide and show.
        SystemBarUtils.prepare(activity);
        SystemBarUtils.hide(activity);

    }


    public final void showSystemBars(Activity activity) {
        t_2.f(activity, "activity");
        SystemBarUtils.prepare(activity);
        SystemBarUtils.show(activity);

    }
}
