/*
 * Binds an AreaCityEntity row by showing its name. Debounced taps are reported through the
 * inherited dispatchEvent with false and the tapped item. The click listener is created in bind,
 * not in the constructor, so each bind replaces it and the 500 ms window starts fresh for the
 * newly bound item.
 */
package i.t.d.i.area;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.area.AreaCityEntity;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class AreaCityViewHolder extends DelegateHolder<AreaCityEntity> {

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final AreaCityViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, AreaCityViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A zero delay skips both the time check and the timestamp.
            if (this.delayMillis == 0) {
                AreaCityViewHolder areaCityViewHolder = this.holder;
                areaCityViewHolder.dispatchEvent(v, areaCityViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
                return;
            }
            // Drops a tap that arrives less than delayMillis after the last forwarded one; a tap
            // at exactly delayMillis goes through.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            AreaCityViewHolder areaCityViewHolder2 = this.holder;
            areaCityViewHolder2.dispatchEvent(v, areaCityViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
            // Recorded only for forwarded taps, so a run of ignored taps does not keep pushing the
            // window out.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public AreaCityViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(AreaCityEntity areaCityEntity, int position) {
        AppCompatTextView areaName = (AppCompatTextView) this.itemView.findViewById(ViewIds.areaName);
        areaName.setText(areaCityEntity.getName());
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
    }
}
