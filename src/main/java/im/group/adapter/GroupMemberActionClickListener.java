/*
 * Forwards taps on a member action button to the holder's dispatchEvent, with the row's current
 * position and item, and drops taps that come too soon after the last forwarded one.
 */
package im.group.adapter;

import android.os.SystemClock;
import android.view.View;

public final class GroupMemberActionClickListener implements View.OnClickListener {

    public final long interval;
    public final GroupMemberActionAdapter.GroupMemberActionViewHolder viewHolder;
    public long lastClickTime;

    public GroupMemberActionClickListener(final long interval, final GroupMemberActionAdapter.GroupMemberActionViewHolder viewHolder) {
        this.interval = interval;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {
        // An interval of zero turns throttling off: every tap is forwarded and lastClickTime is
        // never touched.
        if (this.interval == 0) {
            GroupMemberActionAdapter.GroupMemberActionViewHolder holder = this.viewHolder;
            int i = this.viewHolder.getLayoutPosition();
            holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
            return;
        }

        // Clicks that follow the last handled one within the interval are ignored
        if (SystemClock.elapsedRealtime() - lastClickTime < this.interval) {
            return;
        }

        GroupMemberActionAdapter.GroupMemberActionViewHolder holder = this.viewHolder;
        int i = this.viewHolder.getLayoutPosition();
        holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);

        // The time is stamped after dispatch. With an interval of 500 and a stamp at 10,000 ms, a
        // tap at 10,300 is dropped and one at 10,600 goes through.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
