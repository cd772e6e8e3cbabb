/*
 * Draws a red packet message bubble: an icon that differs for coin packets, the greeting text, a
 * state label, and a bubble color picked from expiry and open status. bind runs the base cell
 * binding, always shows the description line, and then styles the rest from the RedPacketMessage
 * payload if there is one. Every state branch sets the label visibility, bubble color and icon
 * alpha again, because rows are recycled. Taps on the content view go through a listener throttled
 * to 500 ms, which passes the view, the current layout position and that position's item to
 * dispatchEvent.
 */
package app.chat.cell;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ViewIds;
import app.chat.model.TmmMessage;
import app.ui.ext.ViewExtKt;

import com.dorvolor.im.R;
import com.dorvolor.im.android.sdk.message.RedPacketMessage;
import com.dorvolor.im.chat.component.MessageContentView;
import com.dorvolor.im.chat.ui.message.MessageCellView;
import com.dorvolor.im.style.widget.EllipsizeTextView;
import com.dorvolor.im.widget.NumberTextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RedPacketCell extends MessageCellView {
    /**
     * Both bubble colors come from resources and are resolved once, in the constructor, using the
     * item view's context. defaultBgColor is used for packets that can still be opened, and
     * openedBgColor for expired or opened ones.
     */
    public final int defaultBgColor;
    public final int openedBgColor;

    public RedPacketCell(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        this.defaultBgColor = ContextCompat.getColor(view.getContext(), R.color.color_EFBC13);
        this.openedBgColor = ContextCompat.getColor(view.getContext(), R.color.color_F5D671);
    }

    @Override
    public void bind(TmmMessage message, int pos) {
        Intrinsics.checkNotNullParameter(message, "message");
        super.bind(message, pos);

        // The content view may be absent, so every use of getContentView in this class is
        // null-checked.
        MessageContentView contentView = getContentView();
        if (contentView != null)
            contentView.showBottom(true);

        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        TextView descView = (AppCompatTextView) itemView.findViewById(ViewIds.descView);
        Intrinsics.checkNotNullExpressionValue(descView, "itemView.descView");
        // The description line is made visible on every bind and filled with a fixed prefix
        // followed by the localized red packet title, whether or not a payload is present.
        ViewExtKt.setVisible(descView);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        descView = (AppCompatTextView) itemView.findViewById(ViewIds.descView);
        Intrinsics.checkNotNullExpressionValue(descView, "itemView.descView");
        descView.setText("Chatterly " + getContext2().getString(R.string.string_red_packet_title));



        RedPacketMessage redPacketMessage = message.getRedPacketMessage();
        // Without a payload, only the description is updated. The icon, text, state and click
        // listener keep whatever this view had before.
        if (redPacketMessage != null) {
            // isCoin chooses between the coin packet drawable and the ordinary red packet
            // drawable.
            int resId = redPacketMessage.isCoin() ? R.drawable.ic_coin_red_packet_message : R.drawable.ic_red_packet_message;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            ((AppCompatImageView) itemView.findViewById(ViewIds.iconImg)).setImageResource(resId);

            String defText = getContext2().getString(R.string.string_best_wishes);
            Intrinsics.checkNotNullExpressionValue(defText, "context.getString(R.string.string_best_wishes)");

            String content;
            // The packet's own text is used only when it is neither empty nor blank. A null or ""
            // text fails the first test, and "   " passes it but fails the isBlank test, so in all
            // three cases string_best_wishes is shown. Because of the short-circuit, isBlank is
            // never called with null.
            if (!TextUtils.isEmpty(redPacketMessage.getText()) && !StringsKt.isBlank(redPacketMessage.getText())) {
                content = redPacketMessage.getText();
            } else {
                content = defText;
            }

            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            NumberTextView messageTextContentTv = (NumberTextView) itemView.findViewById(ViewIds.message_text_content_tv);
            Intrinsics.checkNotNullExpressionValue(messageTextContentTv, "itemView.message_text_content_tv");
            messageTextContentTv.setText(content);
            // Expiry is checked before status, so an expired packet shows the expired label even
            // when its status is also true.
            if (redPacketMessage.getExpired()) {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateTv = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateTv, "itemView.stateTv");
                ViewExtKt.setVisible(stateTv);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateText = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateText, "itemView.stateTv");
                stateText.setText(getContext2().getString(R.string.string_expired));
                MessageContentView messageContent = getContentView();
                if (messageContent != null)
                    messageContent.setMessageBackgroundColor(this.openedBgColor, false);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                AppCompatImageView iconImg = itemView.findViewById(ViewIds.iconImg);
                Intrinsics.checkNotNullExpressionValue(iconImg, "itemView.iconImg");
                // The icon is dimmed to 40% opacity. The unopened branch resets it to 1 so that a
                // recycled row does not stay faded.
                iconImg.setAlpha(0.4F);
            } else if (redPacketMessage.getStatus()) {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateTv = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateTv, "itemView.stateTv");
                ViewExtKt.setVisible(stateTv);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateText = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateText, "itemView.stateTv");
                stateText.setText(getContext2().getString(R.string.string_opened));
                MessageContentView messageContent = getContentView();
                if (messageContent != null)
                    messageContent.setMessageBackgroundColor(this.openedBgColor, false);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                AppCompatImageView iconImg = itemView.findViewById(ViewIds.iconImg);
                Intrinsics.checkNotNullExpressionValue(iconImg, "itemView.iconImg");
                iconImg.setAlpha(0.4F);
            } else {
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateTv = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateTv, "itemView.stateTv");
                ViewExtKt.setGone(stateTv);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                EllipsizeTextView stateText = itemView.findViewById(ViewIds.stateTv);
                Intrinsics.checkNotNullExpressionValue(stateText, "itemView.stateTv");
                // The label color is set only in this branch, where the label is hidden. The other
                // two branches do not change it.
                stateText.setTextColor(Color.parseColor("#80FFFFFF"));
                MessageContentView messageContent = getContentView();
                if (messageContent != null)
                    messageContent.setMessageBackgroundColor(this.defaultBgColor, false);
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                AppCompatImageView iconImg = itemView.findViewById(ViewIds.iconImg);
                Intrinsics.checkNotNullExpressionValue(iconImg, "itemView.iconImg");
                iconImg.setAlpha(1F);
            }

            // The listener is attached to the content view, not the whole row, and only when a
            // payload exists. A new listener is made each bind, so its throttle timer starts
            // again.
            MessageContentView clickTarget = getContentView();
            if (clickTarget != null)
                clickTarget.setOnClickListener(new RedPacketClickListener(500, this));
        }
    }

    /**
     * Tap handler that passes clicks on the bubble to the holder's dispatchEvent, with the tapped
     * view, the layout position, that position's item and false. Only one tap per intervalMs gets
     * through.
     */
    private final class RedPacketClickListener implements View.OnClickListener {
        private long lastClickTime;

        private final long intervalMs;

        public RedPacketClickListener(long j, RedPacketCell holder) {
            this.intervalMs = j;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // An interval of 0 dispatches every tap and never records a time.
            if (this.intervalMs == 0) {
                RedPacketCell h = holder;
                h.dispatchEvent(v, h.getLayoutPosition(), holder.getItem2(holder.getLayoutPosition()), false);
                return;
            }
            // With 500 ms, a tap 300 ms after the last dispatched one is dropped and a tap 600 ms
            // after it is passed on. The first tap passes because lastClickTime starts at 0.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.intervalMs) {
                return;
            }
            RedPacketCell h = holder;
            h.dispatchEvent(v, h.getLayoutPosition(), holder.getItem2(holder.getLayoutPosition()), false);
            // The time is recorded after dispatchEvent returns, so the window counts from the end
            // of the dispatch.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }

        private final RedPacketCell holder;
    }
}
