/*
 * Pops a fragment's NavController back stack only when the current destination has the given id,
 * so a call made after navigation has moved elsewhere does nothing.
 */
package app.ui.ext;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentKt;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationKt {
    public static final void popBackStackIfMatch(Fragment $this$popBackStack, int destinationId) {
        Intrinsics.checkNotNullParameter($this$popBackStack, "$this$popBackStack");
        NavDestination navDestination = FragmentKt.findNavController($this$popBackStack).getCurrentDestination();
        // A null current destination also leaves the stack untouched.
        if (navDestination != null && navDestination.getId() == destinationId) {
            FragmentKt.findNavController($this$popBackStack).popBackStack();
        }
    }
}
