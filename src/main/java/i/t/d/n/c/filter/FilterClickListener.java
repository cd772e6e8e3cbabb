/*
 * Throttled click handler for a MomentFilterHolder row. It forwards the click, the holder's layout
 * position and that position's item to dispatchEvent. Clicks within delayMillis of the last
 * accepted one are dropped; zero disables the throttle.
 */
package i.t.d.n.c.filter;

import android.os.SystemClock;
import android.view.View;

/** 点击 */
public final class FilterClickListener implements View.OnClickListener {

    public final long delayMillis;
    public final MomentFilterHolder holder;

    public long lastClickTime;

    public FilterClickListener(long delayMillis, MomentFilterHolder holder) {
        this.delayMillis = delayMillis;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (this.delayMillis == 0) {
            holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
        } else {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - this.lastClickTime < this.delayMillis) return;

            holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
            // Updated only after a dispatched click, so dropped clicks do not extend the window.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
