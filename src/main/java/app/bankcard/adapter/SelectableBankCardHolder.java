/*
 * Binds a BankCardModel into a selectable list row. A check mark appears when selectedCard equals
 * the model's name or number, and the logo is dimmed for disabled models. The card or balance
 * content is filled much as in the plain bank card row. Real cards take their logo from the shared
 * card logo map keyed by type, not from the model. Every bind attaches a new throttled listener
 * that rereads the item at the holder's layout position at tap time and dispatches only if that
 * item is enabled.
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
import app.ui.ext.ViewExtKt;

import com.dorvolor.im.R;
import com.dorvolor.im.model.BankCardModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Bank card row that marks the selected card; disabled cards are dimmed and not clickable.
 */
public final class SelectableBankCardHolder extends DelegateHolder<BankCardModel> {
    /**
     * Matched against both the name and the number of each item, so it may hold either; it stays
     * fixed for the holder's lifetime.
     */
    public final String selectedCard;

    public SelectableBankCardHolder(@NonNull View view, String selectedCard) {
        super(view);
        this.selectedCard = selectedCard;
    }

    @Override
    public void bind(BankCardModel data, int position) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Intrinsics.areEqual treats two nulls as equal, so a null selectedCard marks any item
        // whose name or number is null.
        if (Intrinsics.areEqual(this.selectedCard, data.getName()) || Intrinsics.areEqual(this.selectedCard, data.getNumber())) {
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AppCompatImageView checkImg = (AppCompatImageView) itemView.findViewById(ViewIds.checkImg);
            Intrinsics.checkNotNullExpressionValue(checkImg, "itemView.checkImg");
            ViewExtKt.setVisible(checkImg);
        } else {
            View itemView2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
            AppCompatImageView checkImg2 = (AppCompatImageView) itemView2.findViewById(ViewIds.checkImg);
            Intrinsics.checkNotNullExpressionValue(checkImg2, "itemView.checkImg");
            ViewExtKt.setGone(checkImg2);
        }
        // Alpha is set on both paths so that a recycled row does not keep the dimming of a
        // previously bound disabled item.
        if (!data.getEnable()) {
            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            AppCompatImageView logoImg = (AppCompatImageView) itemView3.findViewById(ViewIds.logoImg);
            Intrinsics.checkNotNullExpressionValue(logoImg, "itemView.logoImg");
            logoImg.setAlpha(0.3f);
        } else {
            View itemView4 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView4, "itemView");
            AppCompatImageView logoImg2 = (AppCompatImageView) itemView4.findViewById(ViewIds.logoImg);
            Intrinsics.checkNotNullExpressionValue(logoImg2, "itemView.logoImg");
            logoImg2.setAlpha(1.0f);
        }

        //真实卡片
        boolean isBankCard = data.getType() == null || !data.getType().equals(-1);
        // Only an explicit -1 selects the balance layout, and a null type counts as a real card;
        // equals(-1) compares against a boxed Integer.
        if (isBankCard) {
            View itemView5 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView5, "itemView");
            AppCompatImageView logoImg3 = (AppCompatImageView) itemView5.findViewById(ViewIds.logoImg);

            // Every type shown as a real card needs an entry in the logo map; for a missing type,
            // checkNotNull on the next line throws instead of setting an image.
            Integer cardLogo = BankCardModel.Companion.getCardLogoMap2().get(data.getType());
            Intrinsics.checkNotNull(cardLogo);
            logoImg3.setImageResource(cardLogo.intValue());
            String number = data.getNumber();
            if (number != null) {
                View itemView6 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView6, "itemView");
                AppCompatTextView titleTv = (AppCompatTextView) itemView6.findViewById(ViewIds.titleTv);
                Intrinsics.checkNotNullExpressionValue(titleTv, "itemView.titleTv");
                // Example: brand "Visa" and a number ending in "4444" give "Visa(4444)"; a number
                // shorter than four characters is shown whole.
                titleTv.setText(data.getCardBrand() + "(" + StringsKt.takeLast(number, 4) + ")");
            }
            String expireYear = data.getExpireYear();
            if (expireYear != null) {
                View itemView7 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView7, "itemView");
                AppCompatTextView descTv = (AppCompatTextView) itemView7.findViewById(ViewIds.descTv);
                Intrinsics.checkNotNullExpressionValue(descTv, "itemView.descTv");
                // Example: month "07" and year "2027" give "07/2027"; the description is left
                // untouched when the year is null.
                descTv.setText(data.getExpireMonth() + "/" + expireYear);
            }
        } else {
            View itemView8 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView8, "itemView");
            ((AppCompatImageView) itemView8.findViewById(ViewIds.logoImg)).setImageResource(R.drawable.ic_gold);

            View itemView9 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView9, "itemView");
            AppCompatTextView titleTv3 = (AppCompatTextView) itemView9.findViewById(ViewIds.titleTv);
            Intrinsics.checkNotNullExpressionValue(titleTv3, "itemView.titleTv");
            // In this layout the number field is shown as the remaining balance, in both the title
            // and the description.
            titleTv3.setText(data.getName() + " (" + DeviceUtils.getTurkeyCurrencySymbol() + " " + data.getNumber() + " left)");
            View itemView10 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView10, "itemView");
            AppCompatTextView descTv2 = (AppCompatTextView) itemView10.findViewById(ViewIds.descTv);
            Intrinsics.checkNotNullExpressionValue(descTv2, "itemView.descTv");
            descTv2.setText(data.getNumber() + " dollar left in Balanace");
        }

        View itemView11 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView11, "itemView");
        // A new listener per bind starts with lastClickTime 0, so the first tap after binding
        // always passes the throttle.
        itemView11.setOnClickListener(new ThrottledSelectClickListener(500L, this));
    }

    /**
     * Ignores clicks that follow the previous one within {@code delay} milliseconds
     * and only dispatches clicks on enabled cards.
     */
    private static final class ThrottledSelectClickListener implements View.OnClickListener {
        private final long delay;
        private final SelectableBankCardHolder holder;
        private long lastClickTime;

        public ThrottledSelectClickListener(long delay, SelectableBankCardHolder holder) {
            this.delay = delay;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // A delay of 0 skips throttling; only the enabled check remains, and lastClickTime is
            // never updated.
            if (this.delay == 0L) {
                SelectableBankCardHolder selectableBankCardHolder = this.holder;
                // The item is reread at click time, so the enabled check uses the data at the
                // current layout position rather than the model passed to bind.
                BankCardModel data = selectableBankCardHolder.getItem2(selectableBankCardHolder.getLayoutPosition());
                if (data.getEnable()) {
                    SelectableBankCardHolder selectableBankCardHolder2 = this.holder;
                    selectableBankCardHolder2.dispatchEvent(v, selectableBankCardHolder2.getLayoutPosition(), data, false);
                }
            } else if (SystemClock.elapsedRealtime() - this.lastClickTime < this.delay) {
                return;
            } else {
                SelectableBankCardHolder selectableBankCardHolder3 = this.holder;
                BankCardModel data2 = selectableBankCardHolder3.getItem2(selectableBankCardHolder3.getLayoutPosition());
                if (data2.getEnable()) {
                    SelectableBankCardHolder selectableBankCardHolder4 = this.holder;
                    selectableBankCardHolder4.dispatchEvent(v, selectableBankCardHolder4.getLayoutPosition(), data2, false);
                }
                // Updated even when the item is disabled, so a tap on a disabled card also opens a
                // new throttle window.
                this.lastClickTime = SystemClock.elapsedRealtime();
            }
        }
    }

}
