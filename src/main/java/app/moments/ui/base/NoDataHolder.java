/*
 * Holder for the empty-state row; bind does nothing, so the row shows only what its layout
 * defines.
 */
package app.moments.ui.base;

import android.view.View;

import app.adapter.DelegateHolder;

public final class NoDataHolder extends DelegateHolder<NoDataItem> {

    public NoDataHolder(View view) {
        super(view);
    }

    @Override
    public void bind(NoDataItem noData, int position) {
    }
}
