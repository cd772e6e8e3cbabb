/*
 * Handles taps on a conversation row. If the row's swipe panel is open, the tap only closes it; a
 * tap on a closed row goes to the holder's dispatchEvent with the row's current position and item.
 * Repeated taps are throttled by delayMillis, measured against lastClickTime, and only accepted
 * taps update that time.
 */
package app.main.ui.feature.conversation;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorvolor.im.style.widget.slide.SlideLayout;

import app.ViewIds;

public final class ConversationClickListener implements View.OnClickListener {
    /**
     * Zero turns throttling off. Any positive value is the minimum gap in milliseconds between
     * accepted taps.
     */
    public final long delayMillis;
    /**
     * This starts at 0, and elapsedRealtime counts from boot, so the first tap is accepted once
     * the device has been up for at least delayMillis.
     */
    public long lastClickTime;
    public final ConversationViewHolder holder;

    public ConversationClickListener(long delayMillis, ConversationViewHolder holder) {
        this.delayMillis = delayMillis;
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull View v) {
        if (delayMillis == 0) {
            // 间隔为0时不限制点击频率
            if (
                    ((SlideLayout) holder.itemView
                            .findViewById(ViewIds.conversationItemSwipeView))
                            .isOpen()
            ) {
                ((SlideLayout) holder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();;
            } else {
                // The position is read when the tap happens rather than taken at bind, and the
                // item is looked up by that position.
                holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
            }
            return;
        }

        // 自定义间隔双击检测
        if (SystemClock.elapsedRealtime() - lastClickTime < delayMillis) {
            return; // 双击忽略
        }

        // This is reached only when the gap is at least delayMillis. With 500 and an accepted tap
        // at 10,000 ms, a tap at 10,300 is dropped (300 < 500) and one at 10,600 goes through.
        if (
                ((SlideLayout) holder.itemView
                        .findViewById(ViewIds.conversationItemSwipeView))
                        .isOpen()) {
            ((SlideLayout) holder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();;
        } else {
            holder.dispatchEvent(v, holder.getLayoutPosition(), holder.getItem(holder.getLayoutPosition()), false);
        }
        // The time is stamped after the dispatch, so the window starts when handling ends, and
        // dropped taps never extend it.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
