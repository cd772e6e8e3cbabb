/*
 * Supplies the split bill payee row to a delegate-based list. Its matcher accepts every
 * ReceiptEntity, its layout is item_split_bill_detail_payee, and createView wraps each inflated
 * view in a PayeeHolder. The holder fills in the avatar and the payee's name. It also sets a
 * coloured amount line whose status word and colour both come from the receipt's status.
 */
package app.splitbill.detail;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.DeviceUtils;
import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;

import com.blankj.utilcode.util.SpanUtils;
import com.dorvolor.api.entity.ReceiptEntity;
import com.dorvolor.im.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Split bill payee row: avatar, name and the paid/unpaid amount.
 */
public final class PayeeAdapter extends ItemDelegate<ReceiptEntity, PayeeAdapter.PayeeHolder> {

    /**
     * Stateless and shared by all instances; it returns true for every position, so this delegate
     * claims each ReceiptEntity it is offered.
     */
    private static final PayeeFilter<ReceiptEntity> FILTER = new PayeeFilter();

    @Override
    public ItemMatcher<ReceiptEntity> getMatcher() {
        return FILTER;
    }

    @Override
    public PayeeHolder createView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new PayeeHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_split_bill_detail_payee;
    }

    public final class PayeeHolder extends DelegateHolder<ReceiptEntity> {
        public PayeeHolder(@NonNull View view) {
            super(view);
        }

        /**
         * Both colours are resolved once per holder, after super(view) has run, and reused by
         * every bind.
         */
        public final int greenColor = ContextCompat.getColor(getContext2(), R.color.theme_color_green);
        public final int titleColor = ContextCompat.getColor(getContext2(), R.color.text_title_color2);

        /**
         * Builds the status, a space, the amount and the currency symbol, with no space before the
         * symbol. setForegroundColor colours the span appended just before it, so the space stays
         * uncoloured. Example: "paid" and "25.00" give "paid 25.00" followed directly by the
         * symbol.
         */
        public final SpannableStringBuilder buildStatusText(String status, String money, int textColor) {
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(status);
            spanUtils.setForegroundColor(textColor);
            spanUtils.append(" ");
            spanUtils.append(money);
            spanUtils.setForegroundColor(textColor);
            spanUtils.append(DeviceUtils.getTurkeyCurrencySymbol());
            spanUtils.setForegroundColor(textColor);
            SpannableStringBuilder spannableStringBuilder = spanUtils.create();
            Intrinsics.checkNotNullExpressionValue(spannableStringBuilder, "SpanUtils()\n            \u2026                .create()");
            return spannableStringBuilder;
        }

        @Override
        public void bind(ReceiptEntity receipt, int position) {
            Intrinsics.checkNotNullParameter(receipt, "receipt");
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AppCompatImageView payeeAvatar = (AppCompatImageView) itemView.findViewById(ViewIds.payeeAvatar);
            Intrinsics.checkNotNullExpressionValue(payeeAvatar, "itemView.payeeAvatar");
            // The $default bridge with mask 4 lets the third parameter take its Kotlin default, so
            // the null passed in that position is ignored.
            ImageLoaderKt.loadDefaultAvatarIfNeed$default(payeeAvatar, receipt.getUAvatar(), receipt.getUName(), null, 4, null);

            View itemView2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
            AppCompatTextView payeeName = (AppCompatTextView) itemView2.findViewById(ViewIds.payeeName);
            Intrinsics.checkNotNullExpressionValue(payeeName, "itemView.payeeName");
            payeeName.setText(receipt.getUName());

            // Only status 1 counts as paid and uses the green colour; null or any other value
            // shows "Unpaid" in the title colour.
            int color = (receipt.getStatus() == null || receipt.getStatus().intValue() != 1) ? this.titleColor : this.greenColor;
            String status = (receipt.getStatus() == null || receipt.getStatus().intValue() != 1) ? "Unpaid" : "paid";

            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            TextView payeeAmount = (AppCompatTextView) itemView3.findViewById(ViewIds.payeeAmount);
            Intrinsics.checkNotNullExpressionValue(payeeAmount, "itemView.payeeAmount");
            String mon = receipt.getMoney();
            // Money is required: a null value throws here, before the amount text is set.
            Intrinsics.checkNotNull(mon);
            payeeAmount.setText(buildStatusText(status, mon, color));
        }
    }

    private final static class PayeeFilter<MODEL> implements ItemMatcher<ReceiptEntity> {
        @Override
        public boolean matches(int position, ReceiptEntity receiptEntity) {
            return true;
        }
    }
}
