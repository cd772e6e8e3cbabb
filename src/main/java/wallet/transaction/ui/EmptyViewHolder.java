/*
 * Holder for EmptyItem rows. Its bind does nothing, so the row shows its layout exactly as
 * inflated.
 */
package wallet.transaction.ui;

import android.view.View;

import app.adapter.DelegateHolder;

public final class EmptyViewHolder extends DelegateHolder<EmptyItem> {
    public EmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(EmptyItem empty, int position) {
    }
}
