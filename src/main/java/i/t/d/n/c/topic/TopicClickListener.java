/*
 * Throttled click handler for a topic list row. It forwards the click, the holder's layout
 * position and that position's item to dispatchEvent. Clicks within delayMillis of the last
 * accepted one are dropped; a delay of zero disables the throttle.
 */
package i.t.d.n.c.topic;

import android.os.SystemClock;
import android.view.View;

/** 话题点击加时间验证 */
public final class TopicClickListener implements View.OnClickListener {

    public final long delayMillis;
    public final TopicMomentsBinder.TopicHolder holder;

    public long lastClickTime;

    public TopicClickListener(long delayMillis, TopicMomentsBinder.TopicHolder holder) {
        this.delayMillis = delayMillis;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (this.delayMillis == 0) {
            holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
        } else {
            long curTime = SystemClock.elapsedRealtime();
            // Example with 500: last accepted at 2000, a click at 2400 is dropped; a click at 2500
            // dispatches.
            if (curTime - this.lastClickTime < this.delayMillis) return;

            holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
            // Set only after dispatching, so dropped clicks do not extend the window.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
