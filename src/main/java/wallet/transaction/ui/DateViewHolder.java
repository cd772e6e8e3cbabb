/*
 * Shows a YearMonth as a header row, writing its year and month as "year - month". Clicks go
 * through a nested throttled listener to dispatchEvent with the current layout position and item.
 */
package wallet.transaction.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class DateViewHolder extends DelegateHolder<YearMonth> {
    public DateViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(YearMonth date, int position) {
        View itemView = this.itemView;
        AppCompatTextView transactionDate = (AppCompatTextView) itemView.findViewById(ViewIds.transactionDate);
        // The values are joined as given, with no padding or formatting of the month.
        transactionDate.setText(date.getYear() + " - " + date.getMonth());

        View itemView2 = this.itemView;
        // A new listener is created on each bind, so the 500 ms throttle starts fresh for each
        // bound header.
        itemView2.setOnClickListener(new ThrottledClickListener(500L, this));
    }

    // Ignores clicks that come within the interval of the last handled one.
    public static final class ThrottledClickListener implements View.OnClickListener {
        public long lastClickTime;
        public final long interval;
        public final DateViewHolder holder;

        public ThrottledClickListener(long interval, DateViewHolder holder) {
            this.interval = interval;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            if (interval == 0L) {
                // An interval of 0 turns throttling off and passes on every click.
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);

            } else if (android.os.SystemClock.elapsedRealtime() - lastClickTime >= interval) {
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
                // Set only after a click is passed on, so dropped clicks do not push the window
                // back.
                lastClickTime = android.os.SystemClock.elapsedRealtime();
            }

        }
    }

}
