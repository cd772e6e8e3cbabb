/*
 * Renders every TmmConversation item as a row built from the item_group layout. It fills the row's
 * ConversationView with the item and its position, and reports row taps through the holder's
 * dispatchEvent. getMatcher returns a filter that accepts every item, createView wraps each
 * inflated view in a ConversationViewHolder, and bind runs for each row shown. Taps go through a
 * 500 ms throttle. Each event carries the holder's current layout position and the item fetched
 * for it, not the values captured at bind time.
 */
package i.t.d.l.e.adapter;

import android.os.SystemClock;
import android.view.View;

import com.dorvolor.im.R;
import com.dorvolor.im.chat.component.ConversationView;
import com.dorvolor.im.sdk.message.TmmConversation;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationAdapter extends ItemDelegate<TmmConversation, ConversationAdapter.ConversationViewHolder> {
    @Override
    public ItemMatcher<TmmConversation> getMatcher() {
        return AcceptAllConversationFilter.INSTANCE;
    }
    @Override
    public int getLayoutId2() {
        return R.layout.item_group;
    }
    @Override
    public ConversationViewHolder createView(View it) {
        Intrinsics.checkNotNullParameter(it, "view");
        return new ConversationViewHolder(it);
    }
    public final class ConversationViewHolder extends DelegateHolder<TmmConversation> {
        public ConversationViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
        @Override
        public void bind(TmmConversation it, int position) {
            Intrinsics.checkNotNullParameter(it, "tmmConversation");
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            ((ConversationView) itemView.findViewById(ViewIds.conversationView)).setConversation(position, it);
            View clickView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(clickView, "itemView");
            // A new listener is installed on each bind, so its last-click time starts again from
            // zero whenever the row is rebound.
            clickView.setOnClickListener(new ThrottledClickListener(500L, this));
        }
        // Ignores clicks that arrive within the interval of the last handled one; an interval of 0 handles every click.
        public final class ThrottledClickListener implements View.OnClickListener {
            public long lastClickTime;
            public final long interval;
            public final ConversationViewHolder holder;
            public ThrottledClickListener(long interval, ConversationViewHolder holder) {
                this.interval = interval;
                this.holder = holder;
                this.lastClickTime = 0;
            }
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                long interval = this.interval;
                if (interval == 0) {
                    ConversationViewHolder conversationViewHolder = this.holder;
                    // Position and item are read at click time from the layout position, so a row
                    // that has moved since bind still reports its current item.
                    conversationViewHolder.dispatchEvent(v, conversationViewHolder.getLayoutPosition(), this.holder.getItem2(this.holder.getLayoutPosition()), false);
                    return;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // With interval 500, a click handled at 10000 ms stores about 10000. A click at
                // 10300 gives 300 < 500 and is dropped. A click at 10500 gives 500, which is not
                // less than 500, so it is handled.
                if (elapsedRealtime - this.lastClickTime < interval) {
                    return;
                }
                ConversationViewHolder conversationViewHolder2 = this.holder;
                conversationViewHolder2.dispatchEvent(v, conversationViewHolder2.getLayoutPosition(), this.holder.getItem2(this.holder.getLayoutPosition()), false);
                // The clock is read again after dispatch, so time spent inside the handler also
                // counts toward the next interval.
                this.lastClickTime = SystemClock.elapsedRealtime();
            }
        }
    }
    public static final class AcceptAllConversationFilter<MODEL> implements ItemMatcher<TmmConversation> {
        public static final AcceptAllConversationFilter INSTANCE = new AcceptAllConversationFilter();

        @Override
        public final boolean matches(int position, TmmConversation tmmConversation) {
            // Both arguments are ignored, so no item is ever filtered out.
            return true;
        }
    }
}
