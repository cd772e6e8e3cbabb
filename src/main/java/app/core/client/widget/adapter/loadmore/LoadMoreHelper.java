/*
 * attach returns a builder. Its build() can wrap the list's adapter with a trailing loading row,
 * and it always adds a scroll listener. On each scroll the listener first syncs that row with
 * callback.isInRange(). It then checks whether the last visible position is within threshold of
 * the end, and calls onLoadMore only when more pages may follow and no request is running. The
 * helper never changes the callback's state, so the caller must flip isEnabled and isInRange
 * around each request.
 */
package app.core.client.widget.adapter.loadmore;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a list is scrolled near its end.
 */
public final class LoadMoreHelper implements LoadMore.LoadMoreController {

    public interface LoadMoreCallback {
        void onLoadMore();

        /** True while more pages may follow. */
        boolean isInRange();

        /** True while a page request runs; no other one is started then. */
        boolean isEnabled();
    }

    private final RecyclerView recyclerView;
    private final LoadMoreCallback callback;
    /**
     * With the default of 1 and 20 rows, the next page is requested once position 18 is visible.
     */
    private int threshold = 1;
    private boolean loadingItemEnabled;
    private LoadMoreViewFactory viewFactory;

    private LoadMoreHelper(RecyclerView recyclerView, LoadMoreCallback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    public static LoadMore.LoadMoreController attach(RecyclerView recyclerView, LoadMoreCallback callback) {
        return new LoadMoreHelper(recyclerView, callback);
    }

    @Override
    public LoadMore.LoadMoreController setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    @Override
    public LoadMore.LoadMoreController setLoadingItemEnabled(boolean enabled) {
        this.loadingItemEnabled = enabled;
        return this;
    }

    @Override
    public LoadMore.LoadMoreController setViewFactory(LoadMoreViewFactory factory) {
        this.viewFactory = factory;
        return this;
    }

    @Override
    public void build() {
        // The adapter is read at build time, so it must be set on the list before build(). A later
        // setAdapter replaces the wrapper and the loading row disappears, but the scroll check
        // keeps working.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recyclerView.getAdapter();
        // The loading row needs all three conditions. Otherwise the adapter is left as it is and
        // only scroll paging is added.
        if (loadingItemEnabled && viewFactory != null && adapter != null) {
            recyclerView.setAdapter(new WrapperAdapter(adapter));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // The row is synced before the check, so the item count used there already
                // includes or excludes it.
                if (view.getAdapter() instanceof WrapperAdapter) {
                    ((WrapperAdapter) view.getAdapter()).syncLoadingRow();
                }
                check();
            }
        });
    }

    private void check() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // An empty list never requests a page on its own; the caller must load the first page.
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span. The largest is used, or -1 when
            // there are no spans.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = last.length == 0 ? -1 : last[0];
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            // Any other layout manager turns scroll paging off. GridLayoutManager extends
            // LinearLayoutManager, so it is handled above.
            return;
        }
        // Example with threshold 1 and 20 items plus the loading row: itemCount is 21, so a
        // request starts once position 19, the last item, is visible, provided isInRange is true
        // and isEnabled is false.
        if (lastVisible >= adapter.getItemCount() - 1 - threshold && callback.isInRange() && !callback.isEnabled()) {
            callback.onLoadMore();
        }
    }

    /**
     * The list's own adapter with the load-more row after its items.
     */
    private final class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The wrapped adapter must not use this view type itself, or its rows would be created and
         * bound by the view factory.
         */
        private static final int LOADING_TYPE = Integer.MAX_VALUE - 50;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
        /** Whether the loading row is shown: changed only on the main thread, with its notification. */
        private boolean loadingRow;

        WrapperAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
            this.wrapped = wrapped;
            // The loading row reports NO_ID and the items keep their own ids. This is set here
            // because it can no longer change once observers are registered.
            setHasStableIds(wrapped.hasStableIds());
            loadingRow = wantsLoadingRow();
            // Every change in the wrapped adapter is forwarded with the same positions. Those
            // positions stay valid because the loading row always comes after the items.
            wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loadingRow = wantsLoadingRow();
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                    syncLoadingRow();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                    syncLoadingRow();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is sent as a full change, which also recomputes the loading row.
                    onChanged();
                }
            });
        }

        /** Whether the page counter now says a loading row follows the items. */
        private boolean wantsLoadingRow() {
            // No loading row is shown under an empty list, even when more pages may follow.
            return wrapped.getItemCount() > 0 && callback.isInRange();
        }

        /** Adds or removes the loading row as the page counter now says, telling the list. */
        void syncLoadingRow() {
            boolean shows = wantsLoadingRow();
            // The list is notified only on a change, so a repeated sync in the same state sends
            // nothing.
            if (shows != loadingRow) {
                loadingRow = shows;
                if (shows) {
                    notifyItemInserted(wrapped.getItemCount());
                } else {
                    notifyItemRemoved(wrapped.getItemCount());
                }
            }
        }

        private boolean isLoadingRow(int position) {
            return loadingRow && position == wrapped.getItemCount();
        }

        @Override
        public int getItemCount() {
            return wrapped.getItemCount() + (loadingRow ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? LOADING_TYPE : wrapped.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingRow(position) ? RecyclerView.NO_ID : wrapped.getItemId(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == LOADING_TYPE ? viewFactory.onCreateViewHolder(parent, viewType) : wrapped.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (isLoadingRow(position)) {
                // The factory receives the loading view type, not a position.
                viewFactory.onBindViewHolder(holder, LOADING_TYPE);
            } else {
                wrapped.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
            // The wrapped adapter attaches first, so any span lookup it installs is the one this
            // wrapper falls back to.
            wrapped.onAttachedToRecyclerView(view);
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) layoutManager;
                GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                // The loading row takes every span so it fills a whole line below the grid. This
                // happens only if the layout manager is already a GridLayoutManager when the
                // wrapper is attached.
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isLoadingRow(position) ? grid.getSpanCount() : lookup.getSpanSize(position);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
            wrapped.onDetachedFromRecyclerView(view);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Loading-row holders came from the factory, so the wrapped adapter never sees them.
            if (holder.getItemViewType() != LOADING_TYPE) {
                wrapped.onViewRecycled(holder);
            }
        }
    }
}
