/*
 * Binds one BankCardModel into a list row and forwards taps on it. When the type is null or
 * anything but -1, the row shows the model's logo, its brand with the last four digits, and its
 * expiry. When the type is -1, it shows a gold icon and a balance built from the name and number.
 * Every bind attaches a new throttled listener. On an accepted tap, that listener passes the view,
 * the holder's current layout position and the item at that position to dispatchEvent.
 */
package app.bankcard.adapter;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.DeviceUtils;
import app.ViewIds;
import app.adapter.DelegateHolder;

import com.dorvolor.im.R;
import com.dorvolor.im.model.BankCardModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Shows a bank card, or the balance entry when the card type is -1.
 */
public final class BankCardHolder extends DelegateHolder<BankCardModel> {
    public BankCardHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public void bind(BankCardModel data, int position) {
        Intrinsics.checkNotNullParameter(data, "data");
        Integer type = data.getType();
        // Only an explicit -1 selects the balance layout; a null type is treated as a real card.
        boolean isBankCard = type == null || type.intValue() != -1;
        if (isBankCard) { //真实银行卡
            Number cardLogo = data.getCardLogo();
            // Each card field is written only when it is non-null, so a missing field leaves that
            // view showing whatever it held before this bind.
            if (cardLogo != null) {
                int number = cardLogo.intValue();
                View itemView = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                ((AppCompatImageView) itemView.findViewById(ViewIds.logoImg)).setImageResource(number);
            }
            String number2 = data.getNumber();
            if (number2 != null) {
                View itemView2 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
                AppCompatTextView titleTv = (AppCompatTextView) itemView2.findViewById(ViewIds.titleTv);
                Intrinsics.checkNotNullExpressionValue(titleTv, "itemView.titleTv");
                // Example: brand "Visa" and number "4111222233334444" give "Visa(4444)"; takeLast
                // returns the whole number if it has fewer than four characters.
                titleTv.setText(data.getCardBrand() + "(" + StringsKt.takeLast(number2, 4) + ")");
            }
            String expireYear = data.getExpireYear();
            if (expireYear != null) {
                View itemView3 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
                AppCompatTextView descTv = (AppCompatTextView) itemView3.findViewById(ViewIds.descTv);
                Intrinsics.checkNotNullExpressionValue(descTv, "itemView.descTv");
                // Example: month "07" and year "2027" give "07/2027"; only the year is checked for
                // null.
                descTv.setText(data.getExpireMonth() + "/" + expireYear);
            }
        } else {
            View itemView4 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView4, "itemView");
            ((AppCompatImageView) itemView4.findViewById(ViewIds.logoImg)).setImageResource(R.drawable.ic_gold);

            View itemView5 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView5, "itemView");
            AppCompatTextView titleTv2 = itemView5.findViewById(ViewIds.titleTv);
            Intrinsics.checkNotNullExpressionValue(titleTv2, "itemView.titleTv");
            // In this layout the number field is shown as the remaining balance, in both the title
            // and the description.
            titleTv2.setText(data.getName() + " (" + DeviceUtils.getTurkeyCurrencySymbol() + " " + data.getNumber() + " left)");
            View itemView6 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView6, "itemView");
            AppCompatTextView descTv2 = (AppCompatTextView) itemView6.findViewById(ViewIds.descTv);
            Intrinsics.checkNotNullExpressionValue(descTv2, "itemView.descTv");
            descTv2.setText(data.getNumber() + " dollar left in Balanace");
        }

        View itemView7 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView7, "itemView");
        // A fresh listener per bind starts with lastClickTime 0, so the first tap after binding is
        // never dropped.
        itemView7.setOnClickListener(new BankCardHolder.ThrottledClickListener(500L, this));
    }

    /**
     * Ignores clicks that follow the previous one within {@code delay} milliseconds.
     */
    private static final class ThrottledClickListener implements View.OnClickListener {
        private final long delay;
        private final BankCardHolder holder;
        /**
         * Time of the last accepted click on the SystemClock.elapsedRealtime clock, which is
         * monotonic and unaffected by wall-clock changes.
         */
        private long lastClickTime;

        public ThrottledClickListener(long delay, BankCardHolder holder) {
            this.delay = delay;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // A delay of 0 turns throttling off: every click is dispatched and lastClickTime is
            // never updated.
            if (this.delay == 0L) {
                BankCardHolder bankCardHolder = this.holder;
                // The position is read at click time, so the dispatched item is whatever sits at
                // the holder's layout position then, not necessarily the model passed to bind.
                bankCardHolder.dispatchEvent(v, bankCardHolder.getLayoutPosition(), (BankCardModel) bankCardHolder.getItem2(bankCardHolder.getLayoutPosition()), false);
            } else if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delay) {
                return;
            } else {
                BankCardHolder bankCardHolder2 = this.holder;
                bankCardHolder2.dispatchEvent(v, bankCardHolder2.getLayoutPosition(), (BankCardModel) bankCardHolder2.getItem2(bankCardHolder2.getLayoutPosition()), false);
                this.lastClickTime = SystemClock.elapsedRealtime();
            }
        }
    }
}
