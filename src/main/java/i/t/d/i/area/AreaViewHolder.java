/*
 * Binds an AreaEntity row by showing its name. Debounced taps go to the inherited dispatchEvent
 * with false and the item under the tap. The listener is rebuilt on every bind, so its click
 * history belongs to one binding only.
 */
package i.t.d.i.area;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.area.AreaEntity;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class AreaViewHolder extends DelegateHolder<AreaEntity> {

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final AreaViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, AreaViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A delay of zero forwards every tap and leaves lastClickTime unused.
            if (this.delayMillis == 0) {
                AreaViewHolder areaViewHolder = this.holder;
                areaViewHolder.dispatchEvent(v, areaViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
                return;
            }
            // Compares monotonic time since boot. For example, if the last tap was forwarded at
            // 8000 ms and a new tap comes at 8450 ms, 450 < 500, so the new tap is ignored.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            AreaViewHolder areaViewHolder2 = this.holder;
            areaViewHolder2.dispatchEvent(v, areaViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
            // Taken after dispatchEvent returns, so the window is measured from the end of the
            // handled tap.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public AreaViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(AreaEntity areaEntity, int position) {
        AppCompatTextView areaName = (AppCompatTextView) this.itemView.findViewById(ViewIds.areaName);
        areaName.setText(areaEntity.getName());
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
    }
}
