/*
 * Binds a filter row by showing the item's name and routing clicks back through this holder with a
 * 500 ms throttle.
 */
package i.t.d.n.c.filter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class MomentFilterHolder extends DelegateHolder<FilterItem> {

    public MomentFilterHolder(View view) {
        super(view);
    }

    @Override
    public void bind(FilterItem filter, int position) {
        AppCompatTextView appCompatTextView = itemView.findViewById(ViewIds.momentFilterName);
        appCompatTextView.setText(filter.getName());
        // A new listener is attached on each bind, so its click stamp restarts at 0.
        itemView.setOnClickListener(new FilterClickListener(500L, this));
    }
}
