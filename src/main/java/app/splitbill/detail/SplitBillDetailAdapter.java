/*
 * Supplies the split bill summary row to a delegate-based list. Its matcher accepts every
 * ReceiptHolder, its layout is item_split_bill_detail, and each holder reads one ReceiptEntity
 * from the ReceiptHolder it binds. bind fills in the avatar and totals, then picks one of three
 * states: closed (status 3 or 4); a receipt whose uid UserDataManager matches, which shows what
 * was received; or any other receipt, where uPayStatus decides between the pay button and a text.
 * The currency symbol is read once when the adapter is built, and all its holders share it. Pay
 * taps are throttled to 500 ms and dispatched only while the bound receipt's uPayStatus is 0.
 */
package app.splitbill.detail;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.DeviceUtils;
import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.ViewExtKt;
import app.receipt.ReceiptHolder;

import com.google.android.material.button.MaterialButton;
import com.dorvolor.api.UserDataManager;
import com.dorvolor.api.entity.ReceiptEntity;
import com.dorvolor.im.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Split bill summary row: totals, payment state and the pay button.
 */
public final class SplitBillDetailAdapter extends ItemDelegate<ReceiptHolder, SplitBillDetailAdapter.SplitBillHolder> {

    /**
     * Stateless and shared; it returns true for every position, so this delegate claims every
     * ReceiptHolder it is offered.
     */
    private static final SplitBillFilter<ReceiptHolder> FILTER = new SplitBillFilter();

    @Override
    public ItemMatcher<ReceiptHolder> getMatcher() {
        return FILTER;
    }

    @Override
    public SplitBillDetailAdapter.SplitBillHolder createView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new SplitBillDetailAdapter.SplitBillHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_split_bill_detail;
    }

    /**
     * Read once in the constructor; holders use this copy, so a later change of symbol is not
     * reflected in this adapter's rows.
     */
    public final String currency;

    public SplitBillDetailAdapter() {
        this.currency = DeviceUtils.getTurkeyCurrencySymbol();
    }

    public final class SplitBillHolder extends DelegateHolder<ReceiptHolder> {
        public SplitBillHolder(@NonNull View view) {
            super(view);
        }

        @Override
        public void bind(ReceiptHolder baseInfo, int position) {
            Intrinsics.checkNotNullParameter(baseInfo, "baseInfo");
            ReceiptEntity receipt = baseInfo.getReceipt();
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AppCompatImageView billAvatar = (AppCompatImageView) itemView.findViewById(ViewIds.billAvatar);
            Intrinsics.checkNotNullExpressionValue(billAvatar, "itemView.billAvatar");
            ImageLoaderKt.loadDefaultAvatarIfNeed$default(billAvatar, receipt.getUAvatar(), receipt.getUName(), null, 4, null);

            View itemView2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
            AppCompatTextView billDescription = (AppCompatTextView) itemView2.findViewById(ViewIds.billDescription);
            Intrinsics.checkNotNullExpressionValue(billDescription, "itemView.billDescription");
            // Example: money "100" and recMoney "40" produce "“Split Bill” totals 100", the
            // symbol, " , 40", the symbol again, then " due".
            billDescription.setText("“Split Bill” totals " + receipt.getMoney() + SplitBillDetailAdapter.this.currency +
                    " , " + receipt.getRecMoney() + SplitBillDetailAdapter.this.currency + " due");

            // Statuses 3 and 4 both show "Close payment". This branch hides the pay button and
            // clears its listener.
            if ((baseInfo.getReceipt().getStatus() != null && baseInfo.getReceipt().getStatus().intValue() == 3) || (baseInfo.getReceipt().getStatus() != null && baseInfo.getReceipt().getStatus().intValue() == 4)) {
                //关闭支付
                View itemView4 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView4, "itemView");
                AppCompatTextView billAmount = (AppCompatTextView) itemView4.findViewById(ViewIds.billAmount);
                Intrinsics.checkNotNullExpressionValue(billAmount, "itemView.billAmount");
                // The amount text is made visible here because another state may have hidden it on
                // a recycled row.
                ViewExtKt.setVisible(billAmount);
                View itemView3 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
                TextView billAmount2 = (AppCompatTextView) itemView3.findViewById(ViewIds.billAmount);
                Intrinsics.checkNotNullExpressionValue(billAmount2, "itemView.billAmount");
                billAmount2.setText("Close payment");
                MaterialButton closedPayBtn = (MaterialButton) itemView3.findViewById(ViewIds.billAmountBtn);
                Intrinsics.checkNotNullExpressionValue(closedPayBtn, "itemView.billAmountBtn");
                ViewExtKt.setGone(closedPayBtn);
                // Clearing matters on recycled rows: otherwise a listener left over from a payable
                // bind would stay attached to this button.
                closedPayBtn.setOnClickListener(null);
            } else {
                // Receipts whose uid UserDataManager matches get a received summary instead of pay
                // options; this branch sets no pay listener.
                if (UserDataManager.Companion.getInstance().isUidMatch(receipt.getUid())) {
                    View itemView4 = this.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView4, "itemView");
                    AppCompatTextView billAmount = (AppCompatTextView) itemView4.findViewById(ViewIds.billAmount);
                    Intrinsics.checkNotNullExpressionValue(billAmount, "itemView.billAmount");
                    ViewExtKt.setVisible(billAmount);
                    // Example: receivedAmount 0 shows "No payment received yet"; null or a count
                    // such as 2 shows "Received " followed by receivedMoney and the symbol.
                    if (receipt.getReceivedAmount() != null && receipt.getReceivedAmount() == 0) {
                        View itemView3 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
                        TextView billAmount2 = (AppCompatTextView) itemView3.findViewById(ViewIds.billAmount);
                        Intrinsics.checkNotNullExpressionValue(billAmount2, "itemView.billAmount");
                        billAmount2.setText("No payment received yet");
                    } else {
                        View itemView3 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
                        TextView billAmount4 = (AppCompatTextView) itemView3.findViewById(ViewIds.billAmount);
                        Intrinsics.checkNotNullExpressionValue(billAmount4, "itemView.billAmount");
                        billAmount4.setText("Received "
                                + receipt.getReceivedMoney() + SplitBillDetailAdapter.this.currency);
                    }
                } else {

                    // uPayStatus 0 is the only state that shows the pay button, and the only one
                    // in which a tap on it is dispatched; the amount text is hidden in this state.
                    if (receipt.getUPayStatus() != null && receipt.getUPayStatus() == 0) {
                        View itemView5 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView5, "itemView");
                        AppCompatTextView billAmount = (AppCompatTextView) itemView5.findViewById(ViewIds.billAmount);
                        Intrinsics.checkNotNullExpressionValue(billAmount, "itemView.billAmount");
                        ViewExtKt.setGone(billAmount);

                        View itemView6 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView6, "itemView");
                        MaterialButton billAmountBtn = (MaterialButton) itemView6.findViewById(ViewIds.billAmountBtn);
                        Intrinsics.checkNotNullExpressionValue(billAmountBtn, "itemView.billAmountBtn");
                        ViewExtKt.setVisible(billAmountBtn);
                    } else {
                        View itemView5 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView5, "itemView");
                        AppCompatTextView billAmount = (AppCompatTextView) itemView5.findViewById(ViewIds.billAmount);
                        Intrinsics.checkNotNullExpressionValue(billAmount, "itemView.billAmount");
                        ViewExtKt.setVisible(billAmount);

                        View itemView6 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView6, "itemView");
                        MaterialButton billAmountBtn = (MaterialButton) itemView6.findViewById(ViewIds.billAmountBtn);
                        Intrinsics.checkNotNullExpressionValue(billAmountBtn, "itemView.billAmountBtn");
                        ViewExtKt.setGone(billAmountBtn);

                        // Example: uPayStatus 1 with uPayMoney "25" shows "25", the symbol and "
                        // Paid"; null or any other value shows "You don't have to pay".
                        String billText = (receipt.getUPayStatus() == null || receipt.getUPayStatus() != 1) ? "You don't have to pay" : baseInfo.getReceipt().getUPayMoney() + SplitBillDetailAdapter.this.currency + " Paid";

                        View itemView7 = this.itemView;
                        Intrinsics.checkNotNullExpressionValue(itemView7, "itemView");
                        TextView billAmount2 = (AppCompatTextView) itemView7.findViewById(ViewIds.billAmount);
                        Intrinsics.checkNotNullExpressionValue(billAmount2, "itemView.billAmount");
                        billAmount2.setText(billText);
                    }

                    View itemView8 = this.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView8, "itemView");
                    MaterialButton billAmount = (MaterialButton) itemView8.findViewById(ViewIds.billAmountBtn);
                    Intrinsics.checkNotNullExpressionValue(billAmount, "itemView.billAmountBtn");

                    // Set in both non-matching states, even when the button is gone. The listener
                    // captures this receipt and checks its uPayStatus at tap time, so only status
                    // 0 dispatches.
                    billAmount.setOnClickListener(new PayClickListener(500L, this, receipt));
                }
            }
            View itemView9 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView9, "itemView");
            AppCompatTextView billPaidCount = (AppCompatTextView) itemView9.findViewById(ViewIds.billPaidCount);
            Intrinsics.checkNotNullExpressionValue(billPaidCount, "itemView.billPaidCount");
            // Written in every state, closed ones included; for example, receivedAmount 3 gives "3
            // people paid".
            billPaidCount.setText(receipt.getReceivedAmount() + " people paid");
        }

        /**
         * Ignores clicks that follow the previous one within {@code delay} milliseconds
         * and only dispatches while the receipt is still unpaid.
         */
        private final class PayClickListener implements View.OnClickListener {
            public PayClickListener(long delay, SplitBillHolder holder, ReceiptEntity receipt) {
                this.delay = delay;
                this.holder = holder;
                this.receipt = receipt;
            }

            private final long delay;
            private long lastClickTime;
            private final SplitBillHolder holder;
            /**
             * The receipt captured at bind time serves only the uPayStatus gate; the dispatched
             * item is reread from the holder's current position.
             */
            private final ReceiptEntity receipt;

            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                long delay = this.delay;
                // A delay of 0 skips throttling; the uPayStatus gate still applies, and
                // lastClickTime is never updated.
                if (delay == 0) {
                    Integer uPayStatus = this.receipt.getUPayStatus();
                    if (uPayStatus != null && uPayStatus.intValue() == 0) {
                        SplitBillHolder baseHolder = this.holder;
                        baseHolder.dispatchEvent(v, baseHolder.getLayoutPosition(), baseHolder.getItem2(baseHolder.getLayoutPosition()), false);
                    }
                } else if (SystemClock.elapsedRealtime() - this.lastClickTime < delay) {
                    return;
                } else {
                    Integer uPayStatus2 = this.receipt.getUPayStatus();
                    if (uPayStatus2 != null && uPayStatus2.intValue() == 0) {
                        SplitBillHolder baseHolder2 = this.holder;
                        baseHolder2.dispatchEvent(v, baseHolder2.getLayoutPosition(), baseHolder2.getItem2(baseHolder2.getLayoutPosition()), false);
                    }
                    // Updated whether or not the gate let the event through, so a blocked tap
                    // still starts a new throttle window.
                    this.lastClickTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    /**
     * Stateless; it returns true for every position, so this delegate claims every ReceiptHolder
     * it is offered.
     */
    private final static class SplitBillFilter<MODEL> implements ItemMatcher<ReceiptHolder> {
        @Override
        public boolean matches(int position, ReceiptHolder receiptHolder) {
            return true;
        }
    }
}
