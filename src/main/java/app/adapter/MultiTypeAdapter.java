/*
 * Renders a mixed list by asking each registered ItemBinding, in map order, whether it matches an
 * item, and uses that binding's map index as the view type. A load-more footer with a reserved
 * view type follows the items when a LoadMoreView exists, the list is non-empty and hasMore is
 * set. Binding a row near the end switches the footer to loading and calls the LoadMoreListener
 * once. onLoadFinished, submitList, addItems or setLoadFailed then reset the flags. Because view
 * types are map indices, adding bindings after holders exist can shift which binding a type refers
 * to.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型适配器
 */
@SuppressWarnings("all")
public class MultiTypeAdapter extends RecyclerView.Adapter<ItemHolder> {
    /**
     * Set true at init when a LoadMoreView exists; decides whether a footer row is counted.
     */
    public boolean hasMore;
    /**
     * Set by onLoadFinished and cleared by setLoadFailed; while it is true, an earlier failure no
     * longer hides the footer.
     */
    public boolean loadFinished;
    public boolean loadFailed;
    /**
     * Guards the listener so only one load request is made until onLoadFinished or setLoadFailed
     * clears it.
     */
    public boolean loading;
    /**
     * Number of rows before the footer that trigger loading; see checkLoadMore.
     */
    public int threshold = 1;
    public LoadMoreListener loadMoreListener;
    /**
     * Optional per-item span sizes, used by the lookup installed in onAttachedToRecyclerView for
     * every row except the footer.
     */
    public GridLayoutManager.SpanSizeLookup spanSizeLookup;
    public LoadMoreView loadMoreView;
    public List<Object> items = new ArrayList<>();
    /**
     * This is the builder's own map object, not a copy, so later register calls on that builder
     * change this adapter's view types.
     */
    public androidx.collection.ArrayMap<String, ItemBinding> itemBindings;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public static class Builder {
        public LoadMoreView loadMoreView;
        public int threshold = 1;
        public androidx.collection.ArrayMap<String, ItemBinding> bindings = new androidx.collection.ArrayMap<>();

        public <MODEL, VIEW extends DelegateHolder<MODEL>> Builder register(ItemDelegate<MODEL, VIEW> delegate) {
            // The id is the delegate class's hash code, so registering two delegates of the same
            // class keeps only the later one.
            String id = String.valueOf(delegate.getClass().hashCode());
            ItemBinding<MODEL, VIEW> binding = new ItemBinding<>(id, delegate, delegate.getMatcher(),
                    delegate.getModelClass());
            bindings.put(id, binding);
            return this;
        }

        public <MODEL, VIEW extends DelegateHolder<MODEL>> Builder register(ItemDelegate<MODEL, VIEW> delegate,
                                                                            ItemEventListener<MODEL> listener) {
            String id = String.valueOf(delegate.getClass().hashCode());
            ItemBinding<MODEL, VIEW> binding = new ItemBinding<>(id, delegate, delegate.getMatcher(),
                    delegate.getModelClass(), listener);
            bindings.put(id, binding);
            return this;
        }

        public MultiTypeAdapter build() {
            return new MultiTypeAdapter(this);
        }

        @Deprecated
        public Builder attachRecyclerView(RecyclerView recyclerView) {
            return this;
        }

        @Deprecated
        public Builder setLoadMoreView(LoadMoreView loadMoreView) {
            this.loadMoreView = loadMoreView;
            return this;
        }

    }

    public MultiTypeAdapter(Builder builder) {
        init(builder);
    }

    public final void init(Builder builder) {
        itemBindings = builder.bindings;
        threshold = builder.threshold;
        loadMoreView = builder.loadMoreView;
        // Without a LoadMoreView this does nothing, and hasMore stays false.
        enableLoadMore();
    }

    /**
     * 开启加载更多，需要设置LoadMoreView
     */
    public final void enableLoadMore() {
        if (loadMoreView != null) {
            setHasMore(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@androidx.annotation.NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        /**
         * 设置GridLayoutManager的布局大小查看器，用于定制每个Item要占据的网格数 spanCount
         * 加载更多视图行数占满列数，否则占位1
         */
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Replaces any lookup already on the layout manager. The footer spans the full width;
            // other rows use spanSizeLookup or a single span.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (hasMore) {
                        // 2147483645 is the footer view type returned by getItemViewType.
                        if (getItemViewType(position) == 2147483645) {
                            return gridLayoutManager.getSpanCount();
                        } else {
                            return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                        }
                    } else {
                        return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                    }
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@androidx.annotation.NonNull ItemHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * 设置是否还有更多数据
     *
     * @param hasMore 是否还有更多数据
     */
    public final void setHasMore(boolean hasMore) {
        // Notifies only when the footer actually appears or disappears.
        boolean shown = getItemCount() > 0 && getLoadMoreCount() == 1;
        this.hasMore = hasMore;
        //出现加载更多视图时插入一项
        if (!shown && getItemCount() > 0 && getLoadMoreCount() == 1) {
            // Example: five items gaining a footer notify an insert at position 5, the footer's
            // index. While the list is empty the count stays 0 and nothing is notified.
            notifyItemInserted(getItemCount() - 1);
        } else if (shown && getLoadMoreCount() == 0) {
            // Once hasMore is cleared, getItemCount already excludes the footer, so it equals the
            // footer's old index.
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * 状态恢复
     */
    public final void onLoadFinished() {
        // loadFinished makes getLoadMoreCount ignore an earlier failure, and state 1 with loading
        // cleared lets checkLoadMore fire again.
        loading = false;
        loadFinished = true;
        if (loadMoreView != null) {
            loadMoreView.setState(1);
        }
    }

    /**
     * 返回更多view的行数，以调用notify系列方法刷新状态
     *
     * @return int
     */
    public final int getLoadMoreCount() {
        // 0 without a load-more view, without more data, or after a failure not followed by onLoadFinished.
        return (loadMoreView == null || !hasMore || (!loadFinished && loadFailed)) ? 0 : 1;
    }

    /**
     * 创建加载更多视图的Holder，点击时在加载失败状态下重试
     */
    public final ItemHolder createLoadMoreHolder(ViewGroup parent) {
        // Requires a LoadMoreView. The footer holder gets no adapter or listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreView.getLayoutId(), parent, false);
        PlaceholderHolder holder = new PlaceholderHolder(view);
        holder.itemView.setOnClickListener(v -> onLoadMoreClick(v));
        return holder;
    }

    /**
     * 设置加载失败
     *
     * @param failed T/F
     */
    public void setLoadFailed(boolean failed) {
        loadFailed = failed;
        loading = false;
        loadFinished = false;
        // Throws NullPointerException without a LoadMoreView.
        loadMoreView.setState(failed ? 3 : 1);
        if (failed) {
            // With loadFinished cleared and loadFailed set, getLoadMoreCount is already 0, so this
            // index is items.size(), where the footer sat. For example, ten items remove position
            // 10.
            notifyItemRemoved(getItemCount() - getLoadMoreCount());
        } else {
            // Here the footer is counted, so the index is again items.size(), the footer row.
            notifyItemChanged(getItemCount() - getLoadMoreCount());
        }
    }

    public void submitList(List lite) {
        // The caller's list is kept by reference, so later changes to it alter the adapter's data
        // without any notify call; addItems and clearItems modify it in place.
        items = lite;
        onLoadFinished();
        notifyDataSetChanged();
    }

    public final Object getRawItem(int position) {
        return items.get(position);
    }

    public List getItems() {
        return items;
    }

    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    public void addItems(List list) {
        int startPosition = items.size();
        items.addAll(list);
        onLoadFinished();
        // New items land at the footer's old index and push the footer after them. For example,
        // ten items plus five new ones insert at 10–14, and the footer moves to 15.
        notifyItemRangeInserted(startPosition, list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0, which hides the footer even when hasMore is set.
        return items.size() > 0 ? items.size() + getLoadMoreCount() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            //加载更多视图类型
            return 2147483645;
        }

        Object item = getItem(position);
        // The first match in map index order wins, so overlapping matchers are resolved by that
        // order.
        for (int i = 0; i < itemBindings.values().size(); i++) {
            ItemBinding itemBinding = itemBindings.valueAt(i);
            if (itemBinding.matches(position, item)) {
                //绑定相关信息 MODEL和POSITION
                itemBinding.setPosition(position);
                itemBinding.setModel(item);
                // The map index becomes the view type, and createItemHolder turns it back into a
                // binding with valueAt.
                return itemBindings.indexOfKey(itemBinding.getId());
            }
        }
        // Without a matching binding, no view type can be given.
        throw new IllegalStateException("No binding registered for item at position " + position);
    }


    /**
     * 是加载更多的位置
     *
     * @return 是/否
     */
    public final boolean isLoadMorePosition(int itemPosition) {
        //hasMore -- 不关注加载失败 && itemPosition 位于+Footer之后
        return hasLoadMoreView()
                && hasMore
                && itemPosition >= getItemCount() - getLoadMoreCount();
    }

    public final boolean hasLoadMoreView() {
        return loadMoreView != null;
    }


    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemHolder holder, int position) {
        // Footer holders are recognised by their class; every other holder gets the raw item at
        // this position.
        if (!(holder instanceof PlaceholderHolder)) {
            holder.bind(getRawItem(position), position);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                //网格布局
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                // In staggered grids the footer takes the full width; grid layouts get the same
                // effect from the span lookup.
                p.setFullSpan(true);
            }
            loadMoreView.showState(holder);
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemHolder holder, int position, @androidx.annotation.NonNull List<Object> payloads) {
        // RecyclerView binds through this overload, so every bind, the footer's included, checks
        // whether to load more.
        checkLoadMore(position);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindWithPayloads(getItem(position), position, payloads);
        }
    }

    @androidx.annotation.NonNull
    @Override
    public ItemHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // The reserved type creates the footer; every other type is a binding index.
        if (viewType == 2147483645) {
            return createLoadMoreHolder(parent);
        } else {
            return createItemHolder(parent, viewType);
        }
    }

    public final ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemBinding itemBinding = itemBindings.valueAt(viewType);
        ItemDelegate itemDelegate = itemBinding.getDelegate();
        Object model = itemBinding.getModel();
        // getViewType yields a layout resource here; -1, the delegate default, falls back to
        // getLayoutId2.
        int layoutId = itemDelegate.getViewType(model, itemBinding.getPosition());
        DelegateHolder holder;
        if (layoutId == -1) {
            holder = itemDelegate.createView(LayoutInflater.from(parent.getContext()).inflate(itemDelegate.getLayoutId2(), parent, false));
        } else {
            holder = itemDelegate.createView(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        // Gives the holder the adapter items used by getItem2, and the binding's listener for
        // events.
        holder.setAdapter2(this);
        // This receives the view type index, not a row position.
        holder.onBindPosition(viewType);
        holder.setListener(itemBinding.getListener());
        return holder;
    }

    /**
     * 检查加载更多
     */
    public final void checkLoadMore(final int position) {
        //没有加载更多视图时不处理
        if (getLoadMoreCount() == 0) {
            // No load happens without a counted footer: none set, no more data, or a failure not
            // yet finished.
            return;
        }
        // Only the ready state triggers a load. Loading (2) and failed (3) wait for
        // onLoadFinished, setLoadFailed(false) or a retry.
        if (loadMoreView.getState() != 1) {
            return;
        }
        if (!hasLoadMoreView() || !hasMore) {
            return;
        }
        //Footer之后
        if (position < getItemCount() - threshold - getLoadMoreCount()) {
            // Example: ten items plus the footer with threshold 1 give 11 - 1 - 1 = 9, so binding
            // position 9 or 10 starts a load.
            return;
        }

        // Leaving the ready state first stops repeated binds from passing the state check.
        loadMoreView.setState(2);

        // loading stays true until onLoadFinished or setLoadFailed, so each request calls the
        // listener once.
        if (!loading) {
            loading = true;
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * 重新尝试加载更多
     */
    public final void retryLoadMore() {
        // A retry is ignored while a load is in progress.
        if (loadMoreView.getState() == 2) {
            return;
        }
        loadMoreView.setState(1);
        // Rebinding the footer runs checkLoadMore on it, which can start the new load now that the
        // state is ready.
        notifyItemChanged(getItemCount() - getLoadMoreCount());
    }

    private void onLoadMoreClick(View v) {
        // Only the failed state reacts to a tap on the footer.
        if (loadMoreView.getState() == 3) {
            retryLoadMore();
        }
    }

    public void clearItems() {
        // Empties the list in place, which also hides the footer because getItemCount becomes 0;
        // the load flags are left as they were.
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
}
