/*
 * Click listener for media items. It forwards taps to the holder as adapter events, with the item
 * at the current layout position, and drops repeats that come too soon.
 */
package app.media;

import android.os.SystemClock;
import android.view.View;

public final class MediaClickListener implements View.OnClickListener {
    public final long delay;
    /**
     * Time of the last handled click on the elapsedRealtime clock. It starts at 0, so the first
     * click passes once uptime exceeds delay.
     */
    public long lastClickTime;
    public final MediaViewHolder holder;

    public MediaClickListener(long delay, MediaViewHolder holder) {
        this.delay = delay;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Clicks within the delay after the last handled one are ignored.
        if (this.delay == 0) {
            MediaViewHolder mediaHolder = this.holder;
            int layoutPosition = this.holder.getLayoutPosition();
            MediaViewHolder itemHolder = this.holder;
            mediaHolder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
        } else if (SystemClock.elapsedRealtime() - this.lastClickTime >= this.delay) {
            MediaViewHolder mediaHolder = this.holder;
            int layoutPosition = this.holder.getLayoutPosition();
            MediaViewHolder itemHolder = this.holder;
            mediaHolder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
