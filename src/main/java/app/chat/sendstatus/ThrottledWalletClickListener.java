/*
 * Opens a screen when the wallet link on a red packet card is clicked: CoinActivity for coin
 * packets, otherwise WalletActivity started at its balanceFragment destination. Like
 * ThrottledClickListener, it drops clicks that come within interval milliseconds of the last
 * handled one. It measures with elapsedRealtime, so changes to the wall clock do not move the
 * window.
 */
package app.chat.sendstatus;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorvolor.im.R;
import com.dorvolor.im.mine.coin.CoinActivity;
import com.dorvolor.im.mine.wallet.WalletActivity;

public final class ThrottledWalletClickListener implements View.OnClickListener {

    public long lastClickTime;
    public final long interval;
    public final RedPacketViewHolder holder;
    public final RedPacket redPacket;

    @Override
    public void onClick(View v) {
        Intent intent;
        if (interval == 0L) {
            // With interval 0 every click opens the screen and lastClickTime is never updated.
            if (redPacket.isCoin()) {
                intent = new Intent((Context) this.holder.getContext2(), CoinActivity.class);
                ContextCompat.startActivity(this.holder.getContext2(), intent, null);
            } else {
                WalletActivity.Companion companion = WalletActivity.Companion;
                Context context = (Context) this.holder.getContext2();
                companion.start(context, R.id.balanceFragment);
            }
        } else {
            // Ignore clicks that come within the interval of the last handled one
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) {
                return;
            }

            // The packet captured at bind time decides where the click goes: a coinId of null or
            // "" opens WalletActivity, and any other coinId opens CoinActivity.
            if (redPacket.isCoin()) {
                intent = new Intent((Context) this.holder.getContext2(), CoinActivity.class);
                ContextCompat.startActivity(this.holder.getContext2(), intent, null);
            } else {
                WalletActivity.Companion companion = WalletActivity.Companion;
                Context context = (Context) this.holder.getContext2();
                companion.start(context, R.id.balanceFragment);
            }

            // The time is stamped after the activity is started, and because lastClickTime starts
            // at 0, the first tap passes once elapsedRealtime has passed interval.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }

    }

    public ThrottledWalletClickListener(long interval, RedPacketViewHolder holder, RedPacket redPacket) {
        this.interval = interval;
        this.holder = holder;
        this.redPacket = redPacket;
        this.lastClickTime = 0L;
    }

}
