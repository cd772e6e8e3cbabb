/*
 * Handles taps on a saved-group row. If the row's slide layout is open, the tap only closes it;
 * otherwise the tap goes to the holder's dispatchEvent with the row's current position and item.
 * Taps within the interval after the last handled one are dropped.
 */
package im.group.adapter;

import android.os.SystemClock;
import android.view.View;

import com.dorvolor.im.style.widget.slide.SlideLayout;

import app.ViewIds;

public final class GroupSaveItemClickListener implements View.OnClickListener {

    public final long interval;
    public final GroupSaveAdapter.GroupSaveViewHolder viewHolder;
    public long lastClickTime;

    public GroupSaveItemClickListener(final long interval, final GroupSaveAdapter.GroupSaveViewHolder viewHolder) {
        this.interval = interval;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {
        if (this.interval == 0) {
            // With throttling off, the same choice between closing and dispatching is made, but no
            // time is recorded.
            if (((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).isOpen()) {
                ((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();
            } else {
                GroupSaveAdapter.GroupSaveViewHolder holder = this.viewHolder;
                int i = this.viewHolder.getLayoutPosition();
                holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
            }
            return;
        }

        // Clicks that follow the last handled one within the interval are ignored
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) {
            return;
        }

        // An open row swallows the tap, so after a swipe the first tap closes the row and a second
        // tap is needed to dispatch.
        if (((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).isOpen()) {
            ((SlideLayout) this.viewHolder.itemView.findViewById(ViewIds.conversationItemSwipeView)).close();
        } else {
            GroupSaveAdapter.GroupSaveViewHolder holder = this.viewHolder;
            int i = this.viewHolder.getLayoutPosition();
            holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
        }

        // Stamped in both branches, so a tap that only closed the row also starts the interval. A
        // dispatching tap within 500 ms after it is dropped.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
