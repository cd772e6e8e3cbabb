/*
 * Handles the delete button revealed behind a swiped group row. It closes that row's slide layout,
 * then forwards the tap with the row's current position and item to the holder's dispatchEvent,
 * with repeat taps throttled.
 */
package im.group.adapter;

import android.os.SystemClock;
import android.view.View;

import com.dorvolor.im.style.widget.slide.SlideLayout;

import app.ViewIds;

public final class GroupSaveDeleteClickListener implements View.OnClickListener {

    public final long interval;
    public final GroupSaveAdapter.GroupSaveViewHolder viewHolder;
    public long lastClickTime;

    public GroupSaveDeleteClickListener(final long interval, final GroupSaveAdapter.GroupSaveViewHolder viewHolder) {
        this.interval = interval;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {
        // With a zero interval every tap closes the row and forwards the event, and no time is
        // recorded.
        if (this.interval == 0) {
            ((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();
            GroupSaveAdapter.GroupSaveViewHolder holder = this.viewHolder;
            int i = this.viewHolder.getLayoutPosition();
            holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
            return;
        }

        // Clicks that follow the last handled one within the interval are ignored
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) {
            return;
        }

        ((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();
        GroupSaveAdapter.GroupSaveViewHolder holder = this.viewHolder;
        int i = this.viewHolder.getLayoutPosition();
        holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
        // Stamped after dispatch. With 500 ms and a stamp at 20,000, delete taps up to 20,499 are
        // dropped.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
