/*
 * Setup helpers for RecyclerView: dividers, a linear layout manager, multi-type adapters,
 * load-more paging and an empty or error state view. Each method named with Default takes a bit
 * mask of omitted arguments, fills each omitted one with a fixed or resource value and then calls
 * the main method. The load-more setup asks a CounterState whether paging is enabled and in range
 * before it runs the caller's load. The state helpers inflate a multi-state view, forward its
 * operate events to the caller and give both views to an EmptyStateRecyclerViewHelper.
 */
package app.ui.ext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolor.im.R;
import com.dorvolor.im.widget.EmptyStateRecyclerViewHelper;
import com.dorvolor.im.widget.MultiStatusLayout;

import app.crypto.CounterState;
import app.ViewIds;
import app.voice.decor.DividerDecoration;
import app.voice.decor.SimpleDividerDecoration;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemEventListener;
import app.adapter.MultiTypeAdapter;
import app.core.client.widget.adapter.loadmore.LoadMore;
import app.core.client.widget.adapter.loadmore.LoadMoreHelper;
import app.core.client.widget.adapter.loadmore.LoadMoreViewFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewExtKt {

    public static final void addLinearItemDecoration(RecyclerView $this$addLinearItemDecoration, int colorDivider, int startOffset, int endOffset, int thickness) {
        Intrinsics.checkNotNullParameter($this$addLinearItemDecoration, "$this$addLinearItemDecoration");
        // The orientation is fixed to vertical, and thickness passes through unchanged, including
        // the -1 that the Default variant supplies.
        $this$addLinearItemDecoration.addItemDecoration(new DividerDecoration(colorDivider, startOffset, startOffset, endOffset, RecyclerView.VERTICAL, thickness));
    }

    /**
     * Mask bits map to parameters in order: 1 for colour, 2 for start offset, 4 for end offset and
     * 8 for thickness. For example, mask 6 keeps the given colour and thickness but replaces both
     * offsets with the dp_20 and dp_0_5 dimensions.
     */
    public static void addLinearItemDecorationDefault(RecyclerView view, int colorDivider, int startOffset, int endOffset, int thickness, int mask, Object marker) {
        if ((mask & 1) != 0) {
            colorDivider = ContextCompat.getColor(view.getContext(), R.color.divider_ECEDF2);
        }

        if ((mask & 2) != 0) {
            startOffset = view.getResources().getDimensionPixelSize(R.dimen.dp_20);
        }

        if ((mask & 4) != 0) {
            endOffset = view.getResources().getDimensionPixelSize(R.dimen.dp_0_5);
        }

        if ((mask & 8) != 0) {
            thickness = -1;
        }

        addLinearItemDecoration(view, colorDivider, startOffset, endOffset, thickness);
    }

    public static final void addPositionZeroLinearItemDecoration(RecyclerView $this$addPositionZeroLinearItemDecoration) {
        Intrinsics.checkNotNullParameter($this$addPositionZeroLinearItemDecoration, "$this$addPositionZeroLinearItemDecoration");
        // The colour and the dp_20 inset come from the same resources that the Default divider
        // variant uses.
        int colorDivider = ContextCompat.getColor($this$addPositionZeroLinearItemDecoration.getContext(), R.color.divider_ECEDF2);
        int offset = $this$addPositionZeroLinearItemDecoration.getResources().getDimensionPixelSize(R.dimen.dp_20);
        $this$addPositionZeroLinearItemDecoration.addItemDecoration(new SimpleDividerDecoration(colorDivider, offset, offset, 1, RecyclerView.VERTICAL));
    }

    /**
     * The receiver is only null-checked and never attached, so the caller still has to call
     * attachRecyclerView on the returned builder.
     */
    public static final MultiTypeAdapter.Builder buildCells(RecyclerView $this$buildCells) {
        Intrinsics.checkNotNullParameter($this$buildCells, "$this$buildCells");

        return new MultiTypeAdapter.Builder();
    }

    public static final RecyclerView setLinearLayout(RecyclerView $this$linear) {
        Intrinsics.checkNotNullParameter($this$linear, "$this$linear");
        // The RecyclerView is returned so calls can chain; a LinearLayoutManager built from a
        // context alone lays out vertically.
        $this$linear.setLayoutManager(new LinearLayoutManager($this$linear.getContext()));
        return $this$linear;
    }

    public static final void setupLoadMore(RecyclerView $this$loadMore, int offset, CounterState pageHelper, Function0<Unit> load) {
        Intrinsics.checkNotNullParameter($this$loadMore, "$this$loadMore");
        Intrinsics.checkNotNullParameter(pageHelper, "pageHelper");
        Intrinsics.checkNotNullParameter(load, "load");
        // The callback reads CounterState each time it is asked, so changes to enabled or range
        // take effect without attaching again.
        LoadMore.LoadMoreController controller = LoadMoreHelper.attach($this$loadMore, new LoadMoreHelper.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                load.invoke();
            }

            @Override
            public boolean isInRange() {
                return pageHelper.isWithinRange();
            }

            @Override
            public boolean isEnabled() {
                return pageHelper.isEnabled();
            }
        });
        // offset becomes the controller's threshold; the Default variant uses 1.
        controller.setThreshold(offset);
        // With the loading item on, the factory below supplies its view holder. Its
        // onBindViewHolder is empty, so the row shows the layout as inflated.
        controller.setLoadingItemEnabled(true);
        controller.setViewFactory(new LoadMoreViewFactory() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // Inflating with the parent but without attaching gives the row layout params from
                // the list.
                View view = LayoutInflater.from($this$loadMore.getContext()).inflate(R.layout.view_list_load_more_layout, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont\u2026re_layout, parent, false)");
                return new LoadMoreViewHolder(view, view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int viewType) {
            }
        });
        // build runs last, after the threshold, the loading item and the view factory have been
        // set on the controller.
        controller.build();
    }

    /**
     * Bit 1 of mask replaces offset with 1.
     */
    public static void setupLoadMoreDefault(RecyclerView view, int offset, CounterState pageHelper, Function0 load, int mask, Object marker) {
        if ((mask & 1) != 0) {
            offset = 1;
        }

        setupLoadMore(view, offset, pageHelper, load);
    }

    public static final <T> MultiTypeAdapter setupAdapter(RecyclerView $this$setupAdapter, ItemDelegate<T, DelegateHolder<T>> cell, ItemEventListener<T> listener) {
        Intrinsics.checkNotNullParameter($this$setupAdapter, "$this$setupAdapter");
        Intrinsics.checkNotNullParameter(cell, "cell");
        MultiTypeAdapter.Builder builder = new MultiTypeAdapter.Builder();
        builder.attachRecyclerView($this$setupAdapter);
        // A non-null listener is registered with the cell; otherwise the cell is registered alone.
        if (listener != null) {
            builder.register(cell, listener);
        } else {
            builder.register(cell);
        }

        // The adapter is built after attachRecyclerView and then set on this RecyclerView, so the
        // returned adapter is already in use.
        MultiTypeAdapter adapter = builder.build();
        $this$setupAdapter.setAdapter(adapter);
        Intrinsics.checkNotNullExpressionValue(adapter, "build");
        return adapter;
    }

    /**
     * Bit 2 of mask drops the listener, so the cell is registered without one.
     */
    public static MultiTypeAdapter setupAdapterDefault(RecyclerView view, ItemDelegate cell, ItemEventListener listener, int mask, Object marker) {
        if ((mask & 2) != 0) {
            listener = null;
        }

        return setupAdapter(view, cell, listener);
    }

    public static final EmptyStateRecyclerViewHelper setupStateLayout(RecyclerView $this$setupSateLayout, Lifecycle lifecycle, Function2<? super MultiStatusLayout, ? super Integer, Unit> click) {
        Intrinsics.checkNotNullParameter($this$setupSateLayout, "$this$setupSateLayout");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(click, "click");
        // The state view is inflated with this RecyclerView as parent but not added to it; the
        // helper receives the view separately.
        final View stateView = LayoutInflater.from($this$setupSateLayout.getContext()).inflate(R.layout.app_multi_state_view, $this$setupSateLayout, false);
        Intrinsics.checkNotNullExpressionValue(stateView, "LayoutInflater.from(cont\u2026_state_view, this, false)");
        ((MultiStatusLayout) stateView.findViewById(ViewIds.sateLayout)).setMultiOperateListener(new MultiStatusLayout.MultiOperateListener() {
            @Override
            public void onOperate(int state) {
                // Each operate event gives the caller the MultiStatusLayout and the state code it
                // reported.
                MultiStatusLayout layout = stateView.findViewById(ViewIds.sateLayout);
                Intrinsics.checkNotNullExpressionValue(layout, "stateView.sateLayout");
                click.invoke(layout, state);
            }
        });
        EmptyStateRecyclerViewHelper.Builder builder = new EmptyStateRecyclerViewHelper.Builder();
        builder.setStateView(stateView);
        builder.setRecyclerView($this$setupSateLayout);
        EmptyStateRecyclerViewHelper helper = builder.build();
        // The helper is registered as an observer of the given lifecycle; createStateHelper below
        // skips this step and leaves it to its caller.
        lifecycle.addObserver(helper);
        Intrinsics.checkNotNullExpressionValue(helper, "build");
        return helper;
    }

    /**
     * Same state view and listener wiring as setupStateLayout, but the helper is not registered
     * with any lifecycle.
     */
    public static final EmptyStateRecyclerViewHelper createStateHelper(RecyclerView $this$setupSateLayout, Function2<? super MultiStatusLayout, ? super Integer, Unit> click) {
        Intrinsics.checkNotNullParameter($this$setupSateLayout, "$this$setupSateLayout");
        Intrinsics.checkNotNullParameter(click, "click");
        final View stateView = LayoutInflater.from($this$setupSateLayout.getContext()).inflate(R.layout.app_multi_state_view, $this$setupSateLayout, false);
        Intrinsics.checkNotNullExpressionValue(stateView, "LayoutInflater.from(cont\u2026_state_view, this, false)");
        ((MultiStatusLayout) stateView.findViewById(ViewIds.sateLayout)).setMultiOperateListener(new MultiStatusLayout.MultiOperateListener() {
            @Override
            public void onOperate(int state) {
                MultiStatusLayout layout = stateView.findViewById(ViewIds.sateLayout);
                Intrinsics.checkNotNullExpressionValue(layout, "stateView.sateLayout");
                click.invoke(layout, state);
            }
        });
        EmptyStateRecyclerViewHelper.Builder builder = new EmptyStateRecyclerViewHelper.Builder();
        builder.setStateView(stateView);
        builder.setRecyclerView($this$setupSateLayout);
        EmptyStateRecyclerViewHelper helper = builder.build();
        Intrinsics.checkNotNullExpressionValue(helper, "EmptyStateRecyclerViewHe\u2026ew(this)\n        .build()");
        return helper;
    }

}
