/*
 * Fills one row that lists a received red packet with the sender avatar and name, the time the
 * packet was taken, the amount with its unit, and a marker shown only for the luckiest taker.
 * Every view is looked up from itemView and written on each bind, so a recycled row keeps nothing
 * from its previous item.
 */
package app.chat.sendstatus;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.RedPacketEntity;

import app.adapter.DelegateHolder;
import app.ViewIds;
import app.res.ids.DateFormats;
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.ViewExtKt;
import app.util.DeviceUtils;

import java.util.Locale;

public final class ReceivedRedPacketViewHolder extends DelegateHolder<RedPacketEntity> {

    public ReceivedRedPacketViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(RedPacketEntity data, int index) {
        // For coin packets the unit is the coin name, or empty when that name is null; otherwise
        // it is DeviceUtils.getTurkeyCurrencySymbol(). The value is only read in the else branch
        // of the coin id check below.
        String unitSymbol = data.isCoin() ? (data.getCoinName() != null ? data.getCoinName() : "") : DeviceUtils.getTurkeyCurrencySymbol();

        View itemView = this.itemView;
        AppCompatImageView avatarView = itemView.findViewById(ViewIds.getterAvatar);
        ImageLoaderKt.loadDefaultAvatarIfNeed(avatarView, data.getSenderAvatar(), data.getSenderName(), null);

        itemView = this.itemView;
        AppCompatTextView textView = itemView.findViewById(ViewIds.getterName);
        textView.setText((CharSequence) data.getSenderName());

        itemView = this.itemView;
        textView = itemView.findViewById(ViewIds.getterDate);
        Context context = this.getContext2();
        Locale locale = DeviceUtils.getSystemLocale();
        Long takeTime = data.getTakeTime();

        // takeTime is multiplied by 1000 before formatting, so it is taken as seconds and turned
        // into milliseconds; a takeTime of 90 is formatted as 90000 ms.
        textView.setText((CharSequence) DateFormats.formatDateTime(context, locale, takeTime.longValue() * 1000));

        // A non-empty coin id puts the coin name before the amount, as "NAME 2.5"; a null or empty
        // one puts the amount first, followed by unitSymbol.
        if (data.getCoinId() != null && data.getCoinId().length() != 0) {

            itemView = this.itemView;
            textView = itemView.findViewById(ViewIds.getterAmount);
            textView.setText((CharSequence) (data.getCoinName() + " " + data.getMoney()));
        } else {
            itemView = this.itemView;
            textView = itemView.findViewById(ViewIds.getterAmount);
            textView.setText((CharSequence) (data.getMoney() + " " + unitSymbol));
        }

        AppCompatTextView luckiestView;
        // Both branches set the marker's visibility, so a recycled row never shows a marker left
        // over from an earlier item.
        if (data.isLuckOne()) {
            itemView = this.itemView;
            luckiestView = itemView.findViewById(ViewIds.getterLuckiest);
            ViewExtKt.setVisible(luckiestView);
        } else {
            itemView = this.itemView;
            luckiestView = itemView.findViewById(ViewIds.getterLuckiest);
            ViewExtKt.setGone(luckiestView);
        }

    }
}
