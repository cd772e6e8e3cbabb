/*
 * Holds a row for the empty Summary item. Bind shows nothing and only installs a debounced tap
 * listener, which forwards to the inherited onItemClick with the item at the current layout
 * position.
 */
package i.t.d.i.summary;

import android.os.SystemClock;
import android.view.View;

import app.adapter.DelegateHolder;

public final class SummaryViewHolder extends DelegateHolder<Summary> {

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final SummaryViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, SummaryViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A zero delay means no debouncing; each tap is forwarded.
            if (this.delayMillis == 0) {
                SummaryViewHolder summaryViewHolder = this.holder;
                summaryViewHolder.onItemClick(v, summaryViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
                return;
            }
            // With a nonzero delay, taps closer than delayMillis to the last forwarded tap are
            // discarded.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            SummaryViewHolder summaryViewHolder2 = this.holder;
            summaryViewHolder2.onItemClick(v, summaryViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public SummaryViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Summary summary, int position) {
        // Each bind creates a new listener, so lastClickTime starts from 0 again and the 500 ms
        // window does not carry over from a previous binding.
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
    }
}
