/*
 * Click listener for the status button. It forwards taps to the holder as adapter events, with the
 * item at the current layout position.
 */
package app.status;

import android.os.SystemClock;
import android.view.View;

public final class StatusClickListener implements View.OnClickListener {
    public final long delay;
    /**
     * Set only after a handled click when delay is not zero. Starting at 0 lets the first click
     * through once uptime exceeds delay.
     */
    public long lastClickTime;
    public final AppStateViewHolder holder;

    public StatusClickListener(long delay, AppStateViewHolder statusViewHolder) {
        this.delay = delay;
        this.holder = statusViewHolder;
    }

    @Override
    public void onClick(View view) {
        // Clicks within the delay after the last handled one are ignored.
        if (this.delay == 0) {
            AppStateViewHolder statusViewHolder = this.holder;
            int layoutPosition = this.holder.getLayoutPosition();
            AppStateViewHolder itemHolder = this.holder;
            statusViewHolder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
        } else if (SystemClock.elapsedRealtime() - this.lastClickTime >= this.delay) {
            AppStateViewHolder statusViewHolder = this.holder;
            int layoutPosition = this.holder.getLayoutPosition();
            AppStateViewHolder itemHolder = this.holder;
            statusViewHolder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
