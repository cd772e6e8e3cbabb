/*
 * Binds an AreaProvinceEntity row by showing its name. Taps are reported through the inherited
 * dispatchEvent with false and the item at the current layout position. Because bind installs a
 * new listener every time, lastClickTime resets to 0 on each rebind, so the first tap after a
 * rebind is not held back by taps on an earlier item.
 */
package i.t.d.i.area;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.area.AreaProvinceEntity;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class AreaProvinceViewHolder extends DelegateHolder<AreaProvinceEntity> {

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final AreaProvinceViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, AreaProvinceViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (this.delayMillis == 0) {
                // The item is looked up by getLayoutPosition at tap time, not by the position
                // given to bind, so it follows the row's current place in the layout.
                AreaProvinceViewHolder areaProvinceViewHolder = this.holder;
                areaProvinceViewHolder.dispatchEvent(v, areaProvinceViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
                return;
            }
            // With the 500 ms delay, a second tap 200 ms after a forwarded one returns here
            // without dispatching.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            AreaProvinceViewHolder areaProvinceViewHolder2 = this.holder;
            areaProvinceViewHolder2.dispatchEvent(v, areaProvinceViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()), false);
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public AreaProvinceViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(AreaProvinceEntity areaProvinceEntity, int position) {
        AppCompatTextView areaName = (AppCompatTextView) this.itemView.findViewById(ViewIds.areaName);
        areaName.setText(areaProvinceEntity.getName());
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
    }
}
