/*
 * Handles the delete button of a swiped conversation row: it closes the row's swipe panel and then
 * dispatches the tap to the holder with the conversation captured when the listener was built. A
 * tap arriving sooner than delayMillis after the last accepted one is dropped, and zero disables
 * this.
 */
package app.main.ui.feature.conversation;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorvolor.im.sdk.message.TmmConversation;
import com.dorvolor.im.style.widget.slide.SlideLayout;

import app.ViewIds;

public final class DeleteClickListener implements View.OnClickListener {
    public final long delayMillis;
    public long lastClickTime;
    public final ConversationViewHolder holder;
    public final TmmConversation conversation;

    public DeleteClickListener(long delayMillis, ConversationViewHolder holder, TmmConversation conversation) {
        this.delayMillis = delayMillis;
        this.holder = holder;
        this.conversation = conversation;
    }
    @Override
    public void onClick(@NonNull View v) {
        if (delayMillis == 0) {
            // 间隔为0时不限制点击频率
            ((SlideLayout) holder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();;
            // Unlike the row tap, the panel is closed unconditionally and the event still fires,
            // carrying the bound conversation rather than one looked up by position.
            holder.dispatchEvent(v, holder.getLayoutPosition(), conversation, false);
            return;
        }
        // 自定义间隔双击检测
        if (SystemClock.elapsedRealtime() - lastClickTime < delayMillis) {
            return; // 双击忽略
        }

        ((SlideLayout) holder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();;

        holder.dispatchEvent(v, holder.getLayoutPosition(), conversation, false);
        // This is set only after an accepted tap, so ignored taps do not push the window forward.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
