/*
 * Binds an AppletsEntity row by showing its name and loading its icon with a border. Taps go to
 * the inherited onItemClick after a 500 ms debounce, and long presses go to dispatchEvent with
 * true. Both listeners are attached once in the constructor, so one debounce timestamp lasts
 * across every item this holder shows.
 */
package i.t.d.i.applets;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dorvolor.api.entity.applets.AppletsEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;

public final class AppletsViewHolder extends DelegateHolder<AppletsEntity> {
    /**
     * Border color and thickness passed to loadAvatarWithBorder; they are resolved once here so
     * that bind does no resource lookups.
     */
    public final int dividerColor;
    public final int dividerHeight;

    // Ignores clicks that come within delayMillis of the last handled one.
    public static final class DebouncedClickListener implements View.OnClickListener {
        public final long delayMillis;
        public final AppletsViewHolder holder;
        public long lastClickTime;

        public DebouncedClickListener(long j2, AppletsViewHolder holder) {
            this.delayMillis = j2;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A zero delay turns debouncing off: every tap is forwarded and lastClickTime is never
            // updated.
            if (this.delayMillis == 0) {
                AppletsViewHolder appletsViewHolder = this.holder;
                appletsViewHolder.onItemClick(v, appletsViewHolder.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
                return;
            }
            // lastClickTime starts at 0, so the first tap passes once the device has been up
            // longer than the delay. After a tap handled at 10000 ms, a tap at 10300 ms is dropped
            // (300 < 500) and one at 10500 ms is forwarded.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delayMillis) {
                return;
            }
            AppletsViewHolder appletsViewHolder2 = this.holder;
            appletsViewHolder2.onItemClick(v, appletsViewHolder2.getLayoutPosition(), this.holder.getItem(this.holder.getLayoutPosition()));
            // Stamped after the callback returns, so time spent in onItemClick lengthens the quiet
            // window.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    public AppletsViewHolder(View view) {
        super(view);
        this.dividerColor = ContextCompat.getColor(view.getContext(), R.color.divider_ECEDF2);
        this.dividerHeight = view.getResources().getDimensionPixelSize(R.dimen.dp_1);
        this.itemView.setOnClickListener(new DebouncedClickListener(500L, this));
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                AppletsViewHolder appletsViewHolder = AppletsViewHolder.this;
                int layoutPosition = appletsViewHolder.getLayoutPosition();
                appletsViewHolder.dispatchEvent(v, layoutPosition, AppletsViewHolder.this.getItem(AppletsViewHolder.this.getLayoutPosition()), true);
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
    }

    @Override
    public void bind(AppletsEntity applets, int position) {
        TextView tvAppletsName = (AppCompatTextView) this.itemView.findViewById(ViewIds.tvAppletsName);
        tvAppletsName.setText(applets.getName());
        AppCompatImageView ivAppletsLogo = (AppCompatImageView) this.itemView.findViewById(ViewIds.ivAppletsLogo);
        ImageLoaderKt.loadAvatarWithBorder(ivAppletsLogo, applets.getIcon(), this.dividerColor, this.dividerHeight);
    }
}
