/*
 * Binds a RedPacket into a red packet card. bind runs a fixed series of steps over views found
 * under itemView: the avatar, the sender line, the wishes, the visibility of the amount and wallet
 * link (from money), the visibility of the approximate amount (from approxMoney), the amount text
 * (for coin or default currency), the body text and finally the wallet click listener. Most
 * lookups are null-checked, so a layout that lacks some of these views still binds. Later steps
 * can override the visibility set by earlier ones, so the order of the steps matters.
 */
package app.chat.sendstatus;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.widget.NumberTextView;

import app.adapter.DelegateHolder;
import app.ViewIds;
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.ViewExtKt;
import app.util.DeviceUtils;

public final class RedPacketViewHolder extends DelegateHolder<RedPacket> {

    /**
     * Unit used for amounts that are not coin amounts, read once from DeviceUtils when the holder
     * is created.
     */
    public final String defaultCoinName = DeviceUtils.getTurkeyCurrencySymbol();

    public RedPacketViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(RedPacket redPacket, int index) {
        View itemView = this.itemView;
        AppCompatImageView avatarView = itemView.findViewById(ViewIds.redPacketAvatar);
        if (avatarView != null) {
            String senderAvatar = redPacket.getSenderAvatar();
            String senderName = redPacket.getSenderName();

            ImageLoaderKt.loadDefaultAvatarIfNeed(avatarView, senderAvatar, senderName, null);
        }

        itemView = this.itemView;
        AppCompatTextView fromView = itemView.findViewById(ViewIds.redPacketFrom);
        if (fromView != null) {
            fromView.setText("From " + redPacket.getSenderName());
        }

        itemView = this.itemView;
        AppCompatTextView wishesView = itemView.findViewById(ViewIds.redPacketWishes);
        if (wishesView != null) {
            wishesView.setText(redPacket.getBestWishes());
        }

        AppCompatTextView view;
        NumberTextView amountView;
        // Null or empty money removes the amount with setGone and the wallet link with setHidden;
        // otherwise both are made visible. The coin step below still writes the amount text either
        // way, with "" in place of null.
        if (redPacket.getMoney() == null || redPacket.getMoney().length() == 0) {
            itemView = this.itemView;
            amountView = itemView.findViewById(ViewIds.redPacketAmount);
            if (amountView != null) {
                ViewExtKt.setGone(amountView);
            }

            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketViewWallet);
            if (view != null) {
                ViewExtKt.setHidden(view);
            }
        } else {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketViewWallet);
            if (view != null) {
                ViewExtKt.setVisible(view);
            }

            itemView = this.itemView;
            amountView = itemView.findViewById(ViewIds.redPacketAmount);
            if (amountView != null) {
                ViewExtKt.setVisible(amountView);
            }
        }

        // This visibility only holds for coin packets, because the non-coin branch below sets the
        // approximate view gone whatever approxMoney holds.
        if (redPacket.getApproxMoney() != null && redPacket.getApproxMoney().length() != 0) {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.approximateMoneyAmount);
            if (view != null) {
                ViewExtKt.setVisible(view);
            }
        } else {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.approximateMoneyAmount);
            if (view != null) {
                ViewExtKt.setHidden(view);
            }
        }

        if (redPacket.isCoin()) {
            itemView = this.itemView;
            amountView = itemView.findViewById(ViewIds.redPacketAmount);
            if (amountView != null) {
                String coinId = redPacket.getCoinId();
                if (coinId == null) {
                    coinId = "";
                }

                String money = redPacket.getMoney();
                if (money == null) {
                    money = "";
                }

                // Coin packets pass the coin id and money to setNumberTextByReverse; any null
                // value becomes an empty string first.
                amountView.setNumberTextByReverse(coinId, money);
            }

            // For a coin amount that is not exact, the approximate view gets a "≈ " prefix, so an
            // approxMoney of "3.20" shows as "≈ 3.20"; an exact amount leaves the view's text
            // untouched.
            if (!redPacket.isExactAmount()) {
                itemView = this.itemView;
                view = itemView.findViewById(ViewIds.approximateMoneyAmount);
                view.setText((CharSequence) ("≈ " + redPacket.getApproxMoney()));
            }
        } else {
            // Packets that are not coin packets never show the approximate amount, and their money
            // is formatted with defaultCoinName through setNumberText.
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.approximateMoneyAmount);
            if (view != null) {
                ViewExtKt.setGone(view);
            }

            itemView = this.itemView;
            amountView = itemView.findViewById(ViewIds.redPacketAmount);
            if (amountView != null) {
                String coinName = this.defaultCoinName;
                String money = redPacket.getMoney();
                if (money == null) {
                    money = "";
                }

                amountView.setNumberText(coinName, money);
            }
        }

        // Body text appears only when the packet is exact or lucky and getText() is non-empty.
        // With exact=false and lucky=false the text is hidden even when present; with exact=false,
        // lucky=true and text "x", the view shows "x".
        if (!redPacket.isExactAmount() && !redPacket.isLucky()) {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketText);
            if (view != null) {
                ViewExtKt.setGone(view);
            }
        } else if (redPacket.getText().length() == 0) {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketText);
            if (view != null) {
                ViewExtKt.setGone(view);
            }
        } else {
            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketText);
            if (view != null) {
                view.setText((CharSequence) redPacket.getText());
            }

            itemView = this.itemView;
            view = itemView.findViewById(ViewIds.redPacketText);
            if (view != null) {
                ViewExtKt.setVisible(view);
            }
        }

        // A new ThrottledWalletClickListener that holds this redPacket is set on every bind, so a
        // recycled card opens the screen for the packet it currently shows.
        itemView = this.itemView;
        view = itemView.findViewById(ViewIds.redPacketViewWallet);
        if (view != null) {
            view.setOnClickListener(new ThrottledWalletClickListener(500L, this, redPacket));
        }

    }
}
