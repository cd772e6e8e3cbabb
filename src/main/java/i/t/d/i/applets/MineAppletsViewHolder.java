/*
 * Binds a MineApplets row by showing a fixed icon and the item's name. Taps are debounced and
 * forwarded to the inherited onItemClick with the tapped item. The listener is attached once in
 * the constructor, so its 500 ms window carries over when the holder is rebound to another item.
 */
package i.t.d.i.applets;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class MineAppletsViewHolder extends DelegateHolder<MineApplets> {

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final MineAppletsViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, MineAppletsViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // With a delay of zero, each tap is forwarded at once and no timestamp is kept.
            if (this.delayMillis == 0) {
                MineAppletsViewHolder mineAppletsViewHolder = this.holder;
                mineAppletsViewHolder.onItemClick(v, mineAppletsViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
                return;
            }
            // Uses elapsedRealtime, which counts from boot and is not moved by wall-clock changes.
            // A tap 499 ms after the last handled one is dropped; one at 500 ms passes.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            MineAppletsViewHolder mineAppletsViewHolder2 = this.holder;
            mineAppletsViewHolder2.onItemClick(v, mineAppletsViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public MineAppletsViewHolder(View view) {
        super(view);
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
    }

    @Override
    public void bind(MineApplets applets, int position) {
        ((AppCompatImageView) this.itemView.findViewById(ViewIds.ivAppletsLogo)).setImageResource(R.drawable.ic_applets_mine);
        // The icon set above is the same drawable for every item; only the name comes from the
        // bound MineApplets.
        TextView tvAppletsName = (AppCompatTextView) this.itemView.findViewById(ViewIds.tvAppletsName);
        tvAppletsName.setText(applets.getName());
    }
}
