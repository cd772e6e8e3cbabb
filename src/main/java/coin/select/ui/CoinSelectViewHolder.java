/*
 * Binds one CoinEntity to a selectable coin row: the selection mark, the icon or a placeholder,
 * the name, the description and the amount, and then installs a click listener. The nested
 * ThrottledClickListener passes clicks to the holder's dispatchEvent with the current layout
 * position and its item, and drops clicks that arrive too soon after the last one it passed on.
 */
package coin.select.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.me.CoinEntity;
import com.dorvolor.api.entity.me.CoinIconEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.ui.ext.ImageLoaderKt;
import app.adapter.DelegateHolder;

public final class CoinSelectViewHolder extends DelegateHolder<CoinEntity> {
    public CoinSelectViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(CoinEntity coin, int position) {
        View itemView = this.itemView;
        AppCompatImageView chooseStatus = (AppCompatImageView) itemView.findViewById(ViewIds.chooseStatus);
        // The selected state is taken from the entity on every bind, so the mark follows the data
        // rather than earlier taps on a reused view.
        chooseStatus.setSelected(coin.isSelected());
        CoinIconEntity icon = coin.getIcon();
        if (icon != null) {
            View itemView2 = this.itemView;
            AppCompatImageView chooseCoinIcon = (AppCompatImageView) itemView2.findViewById(ViewIds.chooseCoinIcon);
            ImageLoaderKt.loadAvatar(chooseCoinIcon, icon.getMin());
        }
        // A null icon gets the placeholder, so the row does not keep an image loaded for another
        // coin.
        if (coin.getIcon() == null) {
            View itemView3 = this.itemView;
            ((AppCompatImageView) itemView3.findViewById(ViewIds.chooseCoinIcon)).setImageResource(R.drawable.ic_placeholder_square);
        }
        View itemView4 = this.itemView;
        AppCompatTextView chooseCoinName = (AppCompatTextView) itemView4.findViewById(ViewIds.chooseCoinName);
        chooseCoinName.setText(coin.getName());
        View itemView5 = this.itemView;
        AppCompatTextView chooseCoinDescription = (AppCompatTextView) itemView5.findViewById(ViewIds.chooseCoinDescription);
        chooseCoinDescription.setText(coin.getDesc());
        View itemView6 = this.itemView;
        AppCompatTextView chooseCoinAmount = (AppCompatTextView) itemView6.findViewById(ViewIds.chooseCoinAmount);
        chooseCoinAmount.setText(coin.getAmount());
        View itemView7 = this.itemView;
        // Each bind creates a new listener, so the throttle's last-click time starts again at 0
        // for each bound item.
        itemView7.setOnClickListener(new ThrottledClickListener(500L, this));
    }

    // Ignores clicks that come within the interval of the last handled one.
    public static final class ThrottledClickListener implements View.OnClickListener {
        public long lastClickTime;
        public final long interval;
        public final CoinSelectViewHolder holder;

        public ThrottledClickListener(long interval, CoinSelectViewHolder holder) {
            this.interval = interval;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // An interval of 0 turns throttling off: every click is passed on and lastClickTime is
            // left unchanged.
            if (interval == 0L) {
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);

            } else if (android.os.SystemClock.elapsedRealtime() - lastClickTime >= interval) {
                // With an interval of 500, a click passed on at elapsed 10000 sets lastClickTime
                // to 10000. A click at 10300 is dropped (300 < 500), and one at 10600 passes.
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
                lastClickTime = android.os.SystemClock.elapsedRealtime();
            }

        }
    }

}
