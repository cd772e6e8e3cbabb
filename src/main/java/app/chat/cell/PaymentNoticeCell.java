/*
 * Builds the text of a small notice row in a chat, worded for a red packet being taken, a
 * split-bill receipt being paid, or a plain system body. bind first runs the base cell binding and
 * then checks the message's red packet and receipt payloads in that order; each one present
 * rewrites the same tvMessageContent view. Its start drawable and its text are both set again on
 * every bind, because a recycled row keeps whatever the previous message left there. The names
 * shown in the text, whether taker, payer or sender, depend on whether UserDataManager reports a
 * uid match for the payload's sender id.
 */
package app.chat.cell;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.chat.model.TmmMessage;
import app.ui.ext.ViewExtKt;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.im.R;
import com.dorvolor.im.android.sdk.message.TakeReceiptMessage;
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessage;
import com.dorvolor.im.chat.ui.message.MessageCellView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PaymentNoticeCell extends MessageCellView {
    public PaymentNoticeCell(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    public void bind(TmmMessage message, int pos) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The base cell binds first, so everything below overrides what it may have written into
        // the content view.
        super.bind(message, pos);

        TakeRedPacketMessage takeRedPacketMessage = message.getTakeRedPacketMessage();
        if (takeRedPacketMessage != null) {
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AppCompatTextView tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
            // Only the red packet notice carries an icon at the start of the text. The receipt and
            // fallback branches clear it so that a reused row does not keep it.
            tvMessageContent.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_small_red_packet_message, 0, 0, 0);
            UserDataManager userManager = UserDataManager.Companion.getInstance();
            String senderId = takeRedPacketMessage.getSenderId();
            // A match puts the taker's name into string_open_your_kese. Otherwise the sender's
            // name goes into string_take_kese_tips.
            boolean isUidMatch = userManager.isUidMatch(senderId);
            if (isUidMatch) {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
                Intrinsics.checkNotNullExpressionValue(tvMessageContent, "itemView.tvMessageContent");
                ViewExtKt.setContent(tvMessageContent, R.string.string_open_your_kese, takeRedPacketMessage.getTakerName());
            } else {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
                Intrinsics.checkNotNullExpressionValue(tvMessageContent, "itemView.tvMessageContent");
                ViewExtKt.setContent(tvMessageContent, R.string.string_take_kese_tips, takeRedPacketMessage.getSenderName());
            }
        }

        // This check does not depend on the red packet one. If a message carried both payloads,
        // this branch would run second and its icon and text would replace those set above.
        TakeReceiptMessage takeReceiptMessage = message.getTakeReceiptMessage();
        if (takeReceiptMessage != null) {
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AppCompatTextView tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
            tvMessageContent.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            UserDataManager userManager = UserDataManager.Companion.getInstance();
            String senderId = takeReceiptMessage.getSenderId();
            boolean isUidMatch = userManager.isUidMatch(senderId);
            // A match puts the payer's name into string_paid_your_split_bill. Otherwise the
            // sender's name goes into string_your_paid_split_bill_form.
            if (isUidMatch) {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
                Intrinsics.checkNotNullExpressionValue(tvMessageContent, "itemView.tvMessageContent");
                ViewExtKt.setContent(tvMessageContent, R.string.string_paid_your_split_bill, takeReceiptMessage.getPayerName());
            } else {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                tvMessageContent = itemView.findViewById(ViewIds.tvMessageContent);
                Intrinsics.checkNotNullExpressionValue(tvMessageContent, "itemView.tvMessageContent");
                ViewExtKt.setContent(tvMessageContent, R.string.string_your_paid_split_bill_form, takeReceiptMessage.getSenderName());
            }
        }

        // This fallback runs only when neither payload is present, and shows the raw body. Two
        // fixed body texts are swapped for localized resource strings.
        if (takeRedPacketMessage == null && takeReceiptMessage == null) {
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            ((TextView) itemView.findViewById(ViewIds.tvMessageContent)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            TextView tvMessageContent = (AppCompatTextView) itemView.findViewById(ViewIds.tvMessageContent);
            Intrinsics.checkNotNullExpressionValue(tvMessageContent, "itemView.tvMessageContent");

            String greeting = "以上是打招呼信息";
            String messageBody = message.getMessageBody();
            // Intrinsics.areEqual accepts a null body and returns false for it, so a null body
            // moves on to the next check.
            if (Intrinsics.areEqual(greeting, messageBody)) {
                tvMessageContent.setText(getResources2().getString(R.string.string_add_friends_greeting));
            } else {
                String bodyText = message.getMessageBody();
                // The null check comes first because startsWith needs a non-null receiver. The
                // match is case-sensitive (ignoreCase false) and only tests the prefix, so extra
                // trailing text still selects string_add_friends_tips.
                if (bodyText != null && StringsKt.startsWith(bodyText, "你们已经成为好友了", false)) {
                    tvMessageContent.setText(getResources2().getString(R.string.string_add_friends_tips));
                } else {
                    // Any other body is shown as it is, including null.
                    tvMessageContent.setText(message.getMessageBody());
                }
            }
        }
    }
}
