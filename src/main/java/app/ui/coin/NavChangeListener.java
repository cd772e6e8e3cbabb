/*
 * Adapts a Kotlin three-argument function to NavController's destination listener, passing
 * controller, destination and arguments through unchanged on every change.
 */
package app.ui.coin;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import kotlin.jvm.functions.Function3;

public final class NavChangeListener implements NavController.OnDestinationChangedListener {
    /**
     * Raw Function3, so the argument types are not checked at compile time.
     */
    public final Function3 callback;

    public NavChangeListener(Function3 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        callback.invoke(controller, destination, arguments);
    }
}
