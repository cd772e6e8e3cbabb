/*
 * Static helpers for fragment hosting and navigation. pointStartDestination finds the
 * NavController from a view and switches its start destination. The other three build a fragment
 * transaction on either the child or the support fragment manager, place a fragment in a container
 * view's id, tag it with a simple class name and commit allowing state loss. Such a commit does
 * not throw once the host has saved its state, but the change may be lost when the host is
 * restored.
 */
package app.ui.ext;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentExtKt {

    public static final void pointStartDestination(View $this$pointStartDestination, int destinationId) {

        Intrinsics.checkNotNullParameter($this$pointStartDestination, "$this$pointStartDestination");
        NavController navController = Navigation.findNavController($this$pointStartDestination);
        NavGraph currentGraph = navController.getGraph();
        Intrinsics.checkNotNullExpressionValue(currentGraph, "navController.graph");
        // Only a different id leads to setStartDestination and the setGraph call below; an equal
        // id leaves the controller untouched.
        if (currentGraph.getStartDestination() != destinationId) {
            NavGraph navGraph = navController.getGraph();
            Intrinsics.checkNotNullExpressionValue(navGraph, "navController.graph");
            navGraph.setStartDestination(destinationId);
            // reapply the graph so the changed destination takes effect
            navController.setGraph(navController.getGraph());
        }

    }

    public static final void setUpChildFragment(Fragment $this$setUp, FragmentContainerView fragmentContainerView, Fragment fragment) {

        Intrinsics.checkNotNullParameter($this$setUp, "$this$setUp");
        Intrinsics.checkNotNullParameter(fragmentContainerView, "fragmentContainerView");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentTransaction transaction = $this$setUp.getChildFragmentManager().beginTransaction();
        // replace removes whatever this container already holds, so repeated calls leave one child
        // there. The tag is the fragment's simple class name, so two fragments of one class share
        // a tag.
        transaction.replace(fragmentContainerView.getId(), fragment, fragment.getClass().getSimpleName());
        // The commit runs asynchronously, so the child is not in place when this method returns.
        transaction.commitAllowingStateLoss();
    }

    public static final void setUpSupportFragment(FragmentActivity $this$setUp, FragmentContainerView fragmentContainerView, Fragment fragment) {
        Intrinsics.checkNotNullParameter($this$setUp, "$this$setUp");

        Intrinsics.checkNotNullParameter(fragmentContainerView, "fragmentContainerView");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentTransaction transaction = $this$setUp.getSupportFragmentManager().beginTransaction();
        // Unlike the child variant, this uses add, so a second call puts another fragment in the
        // same container instead of swapping the first one out.
        transaction.add(fragmentContainerView.getId(), fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public static final void setUpNavHost(FragmentContainerView $this$setUp, FragmentActivity activity, int graphResId) {
        Intrinsics.checkNotNullParameter($this$setUp, "$this$setUp");
        Intrinsics.checkNotNullParameter(activity, "activity");
        NavHostFragment navHostFragment = NavHostFragment.create(graphResId);
        Intrinsics.checkNotNullExpressionValue(navHostFragment, "NavHostFragment.create(graphResId)");

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The tag here comes from the activity's class name, not the fragment's.
        transaction.replace($this$setUp.getId(), navHostFragment, activity.getClass().getSimpleName());
        // Marking the nav host as primary navigation fragment lets the support fragment manager
        // send back-stack pops to it first.
        transaction.setPrimaryNavigationFragment(navHostFragment);
        transaction.commitAllowingStateLoss();
    }
}
