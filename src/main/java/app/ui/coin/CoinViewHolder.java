/*
 * Binds one coin row: icon, name and address, with a long-press copy menu on the address and a
 * debounced row tap that dispatches the current item. A missing icon, icon URL or address becomes
 * an empty string before it reaches the image loader, text view or clipboard. The copy action
 * reads the address again at the moment it is tapped.
 */
package app.ui.coin;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.api.entity.me.CoinEntity;
import com.dorvolor.api.entity.me.CoinIconEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;
import app.utils.ToastHelper;
import app.util.DeviceUtils;

import razerdp.basepopup.QuickPopupBuilder;

import razerdp.basepopup.QuickPopupConfig;

public final class CoinViewHolder extends DelegateHolder<CoinEntity> {

    public CoinViewHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public void bind(@NonNull CoinEntity coin, int position) {
        View mItemView = this.itemView;


        AppCompatImageView coinIcon = mItemView.findViewById(ViewIds.coinIcon);
        CoinIconEntity icon = coin.getIcon();
        String iconUrl;
        // Falls back to an empty URL when either the icon or its min value is null; the assignment
        // inside the condition runs only when icon is non-null.
        if (icon == null || (iconUrl = icon.getMin()) == null) {
            iconUrl = "";
        }
        ImageLoaderKt.loadCover(coinIcon, iconUrl);
        View mItemView3 = this.itemView;
        TextView coinName = mItemView3.findViewById(ViewIds.coinName);
        coinName.setText(coin.getName());
        View mItemView4 = this.itemView;
        TextView coinAddress = mItemView4.findViewById(ViewIds.coinAddress);
        String address = coin.getAddress();
        coinAddress.setText(address != null ? address : "");
        View mItemView5 = this.itemView;
        TextView addressView = mItemView5.findViewById(ViewIds.coinAddress);
        // Builds a new popup on each long press, anchored to the address view, with a transparent
        // background and TOP | CENTER_HORIZONTAL gravity. Returning true consumes the long press,
        // so no ordinary click follows it.
        addressView.setOnLongClickListener(v -> {
            QuickPopupBuilder build = QuickPopupBuilder.with(getContext2());
            build.contentView(R.layout.popup_contacts_coin_address_operate_menu);
            QuickPopupConfig config = new QuickPopupConfig();
            config.backgroundColor(0);
            config.gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Copies through the application context and then shows the success toast.
            config.withClick(R.id.copyOperateBtn, (view) -> {
                String coinAddressValue = coin.getAddress();
                final String addressText = coinAddressValue == null ? "" : coinAddressValue;
                DeviceUtils.INSTANCE.copyToClipboard(getContext2().getApplicationContext(), addressText);
                ToastHelper.instance.showToastText(getContext2().getString(R.string.operate_success));
            }, true);
            build.config(config);
            build.build().showPopupWindow(v);
            return true;
        });

        View mItemView2 = this.itemView;
        // Same 500 ms debounce: a tap within half a second of the last handled one is dropped. A
        // handled tap dispatches the item at the current layout position, not the position
        // captured at bind time.
        mItemView2.setOnClickListener(new View.OnClickListener() {
            private final long interval = 500L;
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                if (interval == 0L) {
                    dispatchEvent(v, getLayoutPosition(), getItem2(getLayoutPosition()), false);
                    return;
                }
                // ignore clicks that come within the interval of the last handled one
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return;
                }
                dispatchEvent(v, getLayoutPosition(), getItem2(getLayoutPosition()), false);
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }
}
