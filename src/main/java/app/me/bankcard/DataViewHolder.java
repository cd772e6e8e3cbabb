/*
 * Binds a string row only by attaching a 500 ms throttled click listener; this holder never shows
 * the string itself.
 */
package app.me.bankcard;

import android.view.View;

import app.adapter.DelegateHolder;

public final class DataViewHolder extends DelegateHolder<String> {

    public DataViewHolder(View nameView)
    {
        super(nameView);
    }

    @Override
    public void bind(String data, int position) {
        View itemView = this.itemView;

        itemView.setOnClickListener(new DataClickListener(500, this));
    }
}
