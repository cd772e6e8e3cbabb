/*
 * Binds a LimitItem row by writing its limit text into the momentLimitView text view; nothing else
 * on the row changes.
 */
package app.moments.ui.base;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class MomentLimitHolder extends DelegateHolder<LimitItem> {

    public MomentLimitHolder(View view) {
        super(view);
    }

    @Override
    public void bind(LimitItem limit, int position) {
        // The view is looked up on each bind rather than cached in the holder.
        AppCompatTextView appCompatTextView = itemView.findViewById(ViewIds.momentLimitView);
        appCompatTextView.setText(limit.getLimit());
    }
}
