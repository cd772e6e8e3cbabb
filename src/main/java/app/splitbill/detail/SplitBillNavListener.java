/*
 * Adapts a three-argument Kotlin function to NavController's destination listener by passing it
 * the controller, the new destination and that destination's arguments unchanged. The callback's
 * result must be non-null, or checkNotNullExpressionValue throws.
 */
package app.splitbill.detail;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards navigation destination changes to the given callback.
 */
public final class SplitBillNavListener implements NavController.OnDestinationChangedListener {
    public final Function3 callback;

    public SplitBillNavListener(Function3 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDestinationChanged(NavController p0, NavDestination p1, Bundle p2) {
        Object p3 = this.callback.invoke(p0, p1, p2);
        Intrinsics.checkNotNullExpressionValue(p3, "invoke(...)");
    }
}
