/*
 * Adapts a three-argument Kotlin function to NavController's destination-change listener. The
 * controller, destination and optional arguments bundle are passed to the function unchanged. The
 * controller and destination are checked for null before the call, but the bundle is not, so a
 * null bundle reaches the function.
 */
package app.language;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class DestinationChangeListener implements NavController.OnDestinationChangedListener {

    public final Function3<NavController, NavDestination, Bundle, Unit> callback;

    public DestinationChangeListener(Function3 function3) {
        this.callback = function3;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        Intrinsics.checkNotNullParameter(navController, "p0");
        Intrinsics.checkNotNullParameter(navDestination, "p1");
        Unit invoke = this.callback.invoke(navController, navDestination, bundle);
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }
}
