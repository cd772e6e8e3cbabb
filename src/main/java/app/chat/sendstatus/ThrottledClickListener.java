/*
 * Forwards a click to the CurrencyViewHolder's dispatchEvent with the holder's current layout
 * position and the item at that position. Clicks that arrive less than interval milliseconds after
 * the last forwarded one are dropped.
 */
package app.chat.sendstatus;

import android.os.SystemClock;
import android.view.View;

public final class ThrottledClickListener implements View.OnClickListener {

    public long lastClickTime;
    public final long interval;
    public final CurrencyViewHolder holder;

    @Override
    public void onClick(View v) {
        // An interval of 0 turns throttling off: every click is forwarded and lastClickTime is
        // never updated.
        if (interval == 0L) {
            this.holder.dispatchEvent(v, this.holder.getLayoutPosition(), this.holder.getItem2(this.holder.getLayoutPosition()), false);
        } else {
            // Ignore clicks that come within the interval of the last handled one
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) {
                return;
            }
            this.holder.dispatchEvent(v, this.holder.getLayoutPosition(), this.holder.getItem2(this.holder.getLayoutPosition()), false);
            // The time is recorded after dispatch, so with interval 500 a second tap 300 ms later
            // is dropped and one 600 ms later goes through.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public ThrottledClickListener(long interval, CurrencyViewHolder holder) {
        this.interval = interval;
        this.holder = holder;
        this.lastClickTime = 0L;
    }

}
