/*
 * Toggles a state view against a RecyclerView according to whether the list's adapter has items.
 * The constructor finds the host to hide (the list, or the SwipeRefreshLayout around it), inserts
 * the state view next to it if the state view has no parent yet, and starts watching. watch
 * re-registers the data observer whenever the list's adapter changes, and update swaps the two
 * visibilities. The instance must be added to a Lifecycle as an observer for onDestroy to
 * unregister from the adapter.
 */
package com.dorvolor.im.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ViewIds;

/**
 * Shows a state view (with a MultiStatusLayout) in place of a RecyclerView while its adapter has
 * no items. The state view goes beside the list in the list's parent, or beside the
 * SwipeRefreshLayout that holds the list.
 */
public final class EmptyStateRecyclerViewHelper implements LifecycleObserver {
    private final View stateView;
    private final RecyclerView recyclerView;
    /**
     * The view that is hidden while the state view shows: the SwipeRefreshLayout when it directly
     * holds the list, otherwise the list itself.
     */
    private final View host;
    /**
     * The adapter currently observed; watch compares it with the list's adapter to notice a new
     * one.
     */
    private RecyclerView.Adapter<?> adapter;
    /**
     * Only changes that alter the item count are handled; moves and in-place item changes keep the
     * count and need no update.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    private EmptyStateRecyclerViewHelper(Builder builder) {
        stateView = builder.stateView;
        recyclerView = builder.recyclerView;
        host = recyclerView.getParent() instanceof SwipeRefreshLayout ? (View) recyclerView.getParent() : recyclerView;
        // The state view takes the host's own layout params and the slot right after it, so it
        // fills the same place in the parent.
        if (host.getParent() instanceof ViewGroup && stateView.getParent() == null) {
            ViewGroup parent = (ViewGroup) host.getParent();
            parent.addView(stateView, parent.indexOfChild(host) + 1, host.getLayoutParams());
        }
        // Starts hidden, so the first update changes visibilities only when the list is empty.
        stateView.setVisibility(View.GONE);
        watch();
        // Checks on every global layout, so an adapter set after the helper is built is still
        // picked up and observed.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::watch);
    }

    /** Follows the adapter the list has now; a list without adapter counts as empty. */
    private void watch() {
        RecyclerView.Adapter<?> current = recyclerView.getAdapter();
        // Compares by identity; setting the same adapter again keeps the existing registration.
        if (current != adapter) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(observer);
            }
            adapter = current;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
        }
        update();
    }

    private void update() {
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        int state = empty ? View.VISIBLE : View.GONE;
        // Both views change only when the empty state flips. For example, going from 0 to 3 items
        // hides the state view and shows the host; a later change from 3 to 5 items does nothing.
        if (stateView.getVisibility() != state) {
            stateView.setVisibility(state);
            host.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    public View getMultiStatusLayout() {
        // Searched inside the state view only; returns null when it has no view with that id.
        return stateView.findViewById(ViewIds.sateLayout);
    }

    /**
     * Runs only if this helper was added to a Lifecycle as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
            adapter = null;
        }
    }

    public static final class Builder {
        private View stateView;
        private RecyclerView recyclerView;

        public Builder setStateView(View stateView) {
            this.stateView = stateView;
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * Both setters must have been called, because the constructor reads the list's parent and
         * the state view's parent without null checks.
         */
        public EmptyStateRecyclerViewHelper build() {
            return new EmptyStateRecyclerViewHelper(this);
        }
    }
}
