/*
 * LoadMoreHelper calls both methods only for its loading row, and passes its loading view type to
 * each, never a position.
 */
package app.core.client.widget.adapter.loadmore;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the row shown at the end of the list while more pages may follow.
 */
public interface LoadMoreViewFactory {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int viewType);
}
