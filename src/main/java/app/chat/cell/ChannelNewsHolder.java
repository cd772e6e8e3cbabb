/*
 * Renders one channel news entry in a list, showing its title and cover image, and opens the
 * entry's link in WebViewActivity when the row is tapped. bind fills the views from the given
 * message and installs a click listener that is throttled to one launch per 500 ms. At click time
 * the listener reads the item again from the holder's current layout position rather than using
 * the message passed to bind, so a tap always opens whatever the row shows at that moment.
 */
package app.chat.cell;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;

import com.dorvolor.im.android.sdk.message.ChannelNewsMessage;
import com.dorvolor.im.main.WebViewActivity;

import com.blankj.utilcode.util.LogUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelNewsHolder extends DelegateHolder<ChannelNewsMessage> {

    public ChannelNewsHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * Each call looks up the title and thumbnail views under itemView and fills them from the
     * message. The pos argument is only logged.
     */
    @Override
    public void bind(ChannelNewsMessage channelNewsMessage, int pos) {
        Intrinsics.checkNotNullParameter(channelNewsMessage, "data");
        LogUtils.d("===============================================" + pos);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");

        AppCompatTextView tvTitle = itemView.findViewById(ViewIds.tvTitle);
        Intrinsics.checkNotNullExpressionValue(tvTitle, "itemView.tvTitle");
        tvTitle.setText(channelNewsMessage.getTitle());

        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        AppCompatImageView thumbnailImg = itemView.findViewById(ViewIds.thumbnailImg);
        Intrinsics.checkNotNullExpressionValue(thumbnailImg, "itemView.thumbnailImg");
        ImageLoaderKt.loadCover(thumbnailImg, channelNewsMessage.getImageUrl());

        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // A fresh listener is created on every bind, so its throttle timer starts from zero each
        // time the row is rebound.
        itemView.setOnClickListener(new OpenWebClickListener(500, this));
    }

    /**
     * Throttled tap handler that launches WebViewActivity with the link, title and image of the
     * item at the holder's layout position. lastClickTime holds the elapsedRealtime of the last
     * launch that went through.
     */
    private final class OpenWebClickListener implements View.OnClickListener {
        private long lastClickTime;

        private final long intervalMs;

        public OpenWebClickListener(long j, ChannelNewsHolder holder) {
            this.intervalMs = j;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // An interval of 0 turns throttling off: every tap launches, and lastClickTime is
            // never updated.
            if (this.intervalMs == 0) {
                ChannelNewsMessage item = holder.getItem2(holder.getLayoutPosition());
                WebViewActivity.Companion companion = WebViewActivity.Companion;
                Context context = holder.getContext2();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                companion.start(context, item.getLinkUrl(), item.getTitle(), item.getImageUrl(), true);
                return;
            }
            // Taps closer together than intervalMs are dropped. With the 500 ms interval, a launch
            // at 10000 ms means a tap at 10300 ms (300 < 500) is ignored and a tap at 10600 ms
            // (600 >= 500) goes through. The first tap passes because lastClickTime starts at 0.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.intervalMs) {
                return;
            }
            ChannelNewsMessage item = holder.getItem2(holder.getLayoutPosition());
            WebViewActivity.Companion companion = WebViewActivity.Companion;
            Context context = holder.getContext2();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            companion.start(context, item.getLinkUrl(), item.getTitle(), item.getImageUrl(), true);
            // The time is taken after start returns, so the 500 ms window counts from when the
            // launch call finishes.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }

        private final ChannelNewsHolder holder;
    }


}
