/*
 * Adapter delegate for year header rows in the my-moments list. It uses the item_my_moments_year
 * layout, accepts every YearItem through YearAcceptFilter, and binds a row by putting the item's
 * year string into the momentYear text view.
 */
package app.moments.ui.base;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

/**
 * des:年
 */
public final class YearBinder extends ItemDelegate<YearItem, YearBinder.YearHolder> {

    @Override
    public YearHolder createView(View view) {
        return new YearHolder(view);
    }

    public final class YearHolder extends DelegateHolder<YearItem> {

        public YearHolder(View view) {
            super(view);
        }

        @Override
        public void bind(YearItem year, int position) {
            AppCompatTextView appCompatTextView = itemView.findViewById(ViewIds.momentYear);
            // Set on every bind, so a recycled holder shows only the current year.
            appCompatTextView.setText(year.getYear());
        }
    }

    @Override
    public ItemMatcher<YearItem> getMatcher() {
        return YearAcceptFilter.INSTANCE;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_my_moments_year;
    }
}
