/*
 * Renders ReceiptEntity records as rows of the item_split_bill_history layout. Each row has an
 * avatar, a three-line name block (group name, remark, time) and a two-line amount block (currency
 * plus amount, then a status label). The holder resolves its colors and text sizes once in its
 * constructor. bind then picks the status label and color from the entity's status and the
 * adapter's role, and the two build methods assemble the styled text. The matcher accepts every
 * item, and a row tap is sent through dispatchEvent with the current layout position and its item.
 */
package i.t.d.l.e.adapter;

import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.dorvolor.api.entity.ReceiptEntity;
import com.dorvolor.im.R;

import app.util.DeviceUtils;
import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiptAdapter extends ItemDelegate<ReceiptEntity, ReceiptAdapter.ReceiptViewHolder> {
    /**
     * Role is read on each bind and never cached, so a setRole call affects only rows bound after
     * it. Role 1 changes the label and color shown for status 1.
     */
    public int role;
    public ReceiptAdapter(int role) {
        this.role = role;
    }
    public final int getRole() {
        return this.role;
    }
    public final void setRole(int role) {
        this.role = role;
    }
    @Override
    public ItemMatcher<ReceiptEntity> getMatcher() {
        return AcceptAllReceiptFilter.INSTANCE;
    }
    @Override
    public int getLayoutId2() {
        return R.layout.item_split_bill_history;
    }
    @Override
    public ReceiptViewHolder createView(View it) {
        Intrinsics.checkNotNullParameter(it, "view");
        return new ReceiptViewHolder(it);
    }
    public final class ReceiptViewHolder extends DelegateHolder<ReceiptEntity> {
        public final int grayColor;
        public final int greenColor;
        public final int yellowColor;
        public final int amountTextSize;
        public final int redColor;
        public final int titleColor;
        public final int titleTextSize;
        public ReceiptViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Colors and sizes are resolved once per holder from the view's context, so each bind
            // reuses them without looking up resources again.
            this.titleColor = ContextCompat.getColor(view.getContext(), R.color.text_title_color);
            this.grayColor = ContextCompat.getColor(view.getContext(), R.color.background_A2A8C3_888EA6);
            this.greenColor = ContextCompat.getColor(view.getContext(), R.color.theme_color_green);
            this.yellowColor = ContextCompat.getColor(view.getContext(), R.color.theme_color_yellow);
            this.redColor = ContextCompat.getColor(view.getContext(), R.color.theme_color_red);
            this.titleTextSize = view.getResources().getDimensionPixelSize(R.dimen.sp_14);
            this.amountTextSize = view.getResources().getDimensionPixelSize(R.dimen.sp_12);
        }
        /**
         * Each SpanUtils style applies to the segment appended just before it, which is why every
         * append is followed by its own color call. The first line keeps the default size and the
         * status line uses amountTextSize. For amount 12.50 the result is the currency symbol,
         * then 12.50 in the title color, a line break, then the status text in the given color.
         */
        public final SpannableStringBuilder buildAmountText(String amount, String statusText, int color) {
            SpanUtils mSpanUtils = new SpanUtils();
            String CURRENCY = DeviceUtils.getCurrencySymbol();
            mSpanUtils.append(CURRENCY);
            mSpanUtils.setForegroundColor(this.titleColor);
            mSpanUtils.append(amount);
            mSpanUtils.setForegroundColor(this.titleColor);
            mSpanUtils.appendLine();
            mSpanUtils.append(statusText);
            mSpanUtils.setForegroundColor(color);
            mSpanUtils.setFontSize(this.amountTextSize);
            SpannableStringBuilder createBuilder = mSpanUtils.create();
            Intrinsics.checkNotNullExpressionValue(createBuilder, "SpanUtils()\n            …                .create()");
            return createBuilder;
        }
        /**
         * Builds three lines: the group name in bold title color, the remark in gray at
         * titleTextSize, and the time in gray at the smaller amountTextSize.
         */
        public final SpannableStringBuilder buildNameText(String groupName, String remark, String time) {
            SpanUtils mSpanUtils = new SpanUtils();
            mSpanUtils.append(groupName);
            mSpanUtils.setForegroundColor(this.titleColor);
            mSpanUtils.setBold();
            mSpanUtils.appendLine();
            mSpanUtils.append(remark);
            mSpanUtils.setForegroundColor(this.grayColor);
            mSpanUtils.setFontSize(this.titleTextSize);
            mSpanUtils.appendLine();
            mSpanUtils.append(time);
            mSpanUtils.setForegroundColor(this.grayColor);
            mSpanUtils.setFontSize(this.amountTextSize);
            SpannableStringBuilder createBuilder = mSpanUtils.create();
            Intrinsics.checkNotNullExpressionValue(createBuilder, "SpanUtils()\n            …                .create()");
            return createBuilder;
        }
        @Override
        public void bind(ReceiptEntity history, int position) {
            String remarkText;
            Intrinsics.checkNotNullParameter(history, "history");
            View view1 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view1, "itemView");
            AppCompatImageView appCompatImageView = (AppCompatImageView) view1.findViewById(ViewIds.billAvatar);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView, "itemView.billAvatar");
            ImageLoaderKt.loadDefaultAvatarIfNeed$default(appCompatImageView, history.getAvatar(), history.getGroupName(), null, 4, null);
            String remark = history.getRemark();
            // A null or empty remark falls back to the receive_split_bill string, so the middle
            // line of the name block is never blank.
            if (remark == null || remark.length() == 0) {
                remarkText = getContext2().getString(R.string.receive_split_bill);
            } else {
                remarkText = history.getRemark();
            }
            View view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(ViewIds.billName);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView, "itemView.billName");
            String groupName = history.getGroupName();
            // checkNotNull throws a NullPointerException when the group name or itime is missing,
            // so such a record fails the bind instead of showing a partial row.
            Intrinsics.checkNotNull(groupName);
            Intrinsics.checkNotNull(remarkText);
            Long itime = history.getItime();
            Intrinsics.checkNotNull(itime);
            // millis2String takes milliseconds, so itime is treated as seconds and scaled by 1000;
            // for example, itime 90 becomes 90000 ms.
            String time = TimeUtils.millis2String(itime * 1000);
            Intrinsics.checkNotNullExpressionValue(time, "TimeUtils.millis2String(history.itime!! * 1000)");
            appCompatTextView.setText(buildNameText(groupName, remarkText, time));
            // Status 4 is expired, 1 in progress (depends on the role), 2 completed, anything else closed
            Integer currentStatus = history.getStatus();
            String statusText = (currentStatus != null && currentStatus.intValue() == 4) ? getResources2().getString(R.string.string_expired) : (currentStatus != null && currentStatus.intValue() == 1) ? ReceiptAdapter.this.getRole() == 1 ? getResources2().getString(R.string.string_collecting) : getResources2().getString(R.string.string_paid) : (currentStatus != null && currentStatus.intValue() == 2) ? getContext2().getString(R.string.string_completed) : getResources2().getString(R.string.string_close);
            Intrinsics.checkNotNullExpressionValue(statusText, "when (history.status) {\n…ring_close)\n            }");
            Integer status = history.getStatus();
            // The color follows the label branch by branch: 4 is red; 1 is yellow for role 1 and
            // green otherwise; 2 is green; a null or any other status is gray, paired with the
            // close label.
            int color = (status == null || status.intValue() != 4) ? (status == null || status.intValue() != 1) ? (status == null || status.intValue() != 2) ? grayColor : greenColor : ReceiptAdapter.this.getRole() == 1 ? yellowColor : greenColor : redColor;
            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) view2.findViewById(ViewIds.billAmount);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "itemView.billAmount");
            String recMoney = history.getRecMoney();
            // recMoney is shown when present, otherwise money is used. If both are null,
            // checkNotNull throws.
            if (recMoney == null) {
                String money = history.getMoney();
                Intrinsics.checkNotNull(money);
                recMoney = money;
            }
            appCompatTextView2.setText(buildAmountText(recMoney, statusText, color));
            // This listener has no interval check, so rapid taps each dispatch an event. Each bind
            // replaces the previous listener.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ReceiptViewHolder receiptViewHolder = ReceiptViewHolder.this;
                    receiptViewHolder.dispatchEvent(v, receiptViewHolder.getLayoutPosition(), receiptViewHolder.getItem2(receiptViewHolder.getLayoutPosition()), false);
                }
            });
        }
    }
    public static final class AcceptAllReceiptFilter<MODEL> implements ItemMatcher<ReceiptEntity> {
        public static final AcceptAllReceiptFilter INSTANCE = new AcceptAllReceiptFilter();

        @Override
        public final boolean matches(int position, ReceiptEntity receiptEntity) {
            // Returns true for every input, so this delegate handles every receipt item.
            return true;
        }
    }
}
