/*
 * Plain ViewHolder for the load-more row; only its second argument reaches the superclass as
 * itemView.
 */
package app.ui.ext;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LoadMoreViewHolder(View view, View itemView) {
        super(itemView);
    }
}
