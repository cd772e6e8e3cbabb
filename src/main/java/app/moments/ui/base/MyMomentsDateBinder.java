/*
 * Adapter delegate for date header rows in the my-moments list. It uses the item_my_moments_date
 * layout, accepts every DateItem through DateAcceptFilter, and binds a row by putting the item's
 * date string into the momentDate text view.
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
 * des:日期
 */
public final class MyMomentsDateBinder extends ItemDelegate<DateItem, MyMomentsDateBinder.DateHolder> {

    @Override
    public DateHolder createView(View view) {
        return new DateHolder(view);
    }

    public final class DateHolder extends DelegateHolder<DateItem> {

        public DateHolder(View view) {
            super(view);
        }

        @Override
        public void bind(DateItem date, int position) {
            // The text is replaced on every bind, so a recycled row never keeps an older date.
            AppCompatTextView appCompatTextView = itemView.findViewById(ViewIds.momentDate);
            appCompatTextView.setText(date.getDate());
        }
    }

    @Override
    public ItemMatcher<DateItem> getMatcher() {
        return DateAcceptFilter.INSTANCE;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_my_moments_date;
    }
}
