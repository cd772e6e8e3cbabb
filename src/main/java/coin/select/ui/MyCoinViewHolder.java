/*
 * Binds a MyCoinEntity to a wallet coin row: the icon or a placeholder, the name, the amount
 * string, and an approximate-value line built from a string resource, the entity's money string
 * and the holder's unit symbol. Clicks go through the nested ThrottledClickListener, which passes
 * them to dispatchEvent with the current position and item unless they come within the interval of
 * the last click it passed on.
 */
package coin.select.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.me.CoinIconEntity;
import com.dorvolor.api.entity.me.MyCoinEntity;
import com.dorvolor.im.R;

import app.util.DeviceUtils;
import app.ViewIds;
import app.ui.ext.ImageLoaderKt;
import app.adapter.DelegateHolder;

public final class MyCoinViewHolder extends DelegateHolder<MyCoinEntity> {
    /**
     * Read once when the holder is built, then reused for every item the holder binds.
     */
    public final String unit = DeviceUtils.INSTANCE.getTurkeyCurrencySymbol();

    public MyCoinViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MyCoinEntity coin, int position) {
        CoinIconEntity icon = coin.getIcon();
        if (icon != null) {
            View itemView = this.itemView;
            int coinIconId = ViewIds.coinIcon;
            ImageLoaderKt.loadAvatar((AppCompatImageView) itemView.findViewById(coinIconId), icon.getMin());
        }

        // A missing icon gets the placeholder, so a reused row does not keep another coin's image.
        if (coin.getIcon() == null) {
            View itemView2 = this.itemView;
            int placeholderIconId = ViewIds.coinIcon;
            ((AppCompatImageView) itemView2.findViewById(placeholderIconId)).setImageResource(R.drawable.ic_placeholder_square);
        }

        View itemView3 = this.itemView;
        AppCompatTextView coinName = (AppCompatTextView) itemView3.findViewById(ViewIds.coinName);
        coinName.setText(coin.getName());
        View itemView4 = this.itemView;
        AppCompatTextView coinValue = (AppCompatTextView) itemView4.findViewById(ViewIds.coinValue);
        coinValue.setText(coin.getAmountString());
        View itemView5 = this.itemView;
        AppCompatTextView coinApproximatelyValue = (AppCompatTextView) itemView5.findViewById(ViewIds.coinApproximatelyValue);
        // Formats R.string.coin_approximately_value with the money string as the first argument
        // and unit as the second; the resource decides their order on screen.
        coinApproximatelyValue.setText(getContext2().getString(R.string.coin_approximately_value, coin.getMoneyString(), unit));
        View itemView6 = this.itemView;
        // Each bind installs a new listener, which resets the throttle state for the bound item.
        itemView6.setOnClickListener(new ThrottledClickListener(500L, this));
    }

    // Ignores clicks that come within the interval of the last handled one.
    public static final class ThrottledClickListener implements View.OnClickListener {
        public long lastClickTime;
        public final long interval;
        public final MyCoinViewHolder holder;

        public ThrottledClickListener(long interval, MyCoinViewHolder holder) {
            this.interval = interval;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            if (interval == 0L) {
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);

            } else if (android.os.SystemClock.elapsedRealtime() - lastClickTime >= interval) {
                // The last-click time is read after dispatching, so the 500 ms window starts when
                // handling ends. For example, a dispatch that finishes at 20000 blocks clicks
                // until 20500.
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
                lastClickTime = android.os.SystemClock.elapsedRealtime();
            }

        }
    }


}
