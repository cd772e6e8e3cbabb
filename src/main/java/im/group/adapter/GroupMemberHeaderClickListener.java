/*
 * Forwards taps on a member header row to the holder's dispatchEvent, with the row's current
 * position and item, and ignores repeat taps that arrive within the interval.
 */
package im.group.adapter;

import android.os.SystemClock;
import android.view.View;

public final class GroupMemberHeaderClickListener implements View.OnClickListener {

    public final long interval;
    public final GroupMemberHeaderAdapter.GroupMemberHeaderViewHolder viewHolder;
    public long lastClickTime;

    public GroupMemberHeaderClickListener(final long interval, final GroupMemberHeaderAdapter.GroupMemberHeaderViewHolder viewHolder) {
        this.interval = interval;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {
        // Zero disables throttling: each tap is forwarded and no timestamp is kept.
        if (this.interval == 0) {
            GroupMemberHeaderAdapter.GroupMemberHeaderViewHolder holder = this.viewHolder;
            int i = this.viewHolder.getLayoutPosition();
            holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);
            return;
        }

        // Clicks that follow the last handled one within the interval are ignored
        if (SystemClock.elapsedRealtime() - lastClickTime < this.interval) {
            return;
        }

        GroupMemberHeaderAdapter.GroupMemberHeaderViewHolder holder = this.viewHolder;
        int i = this.viewHolder.getLayoutPosition();
        holder.dispatchEvent(view, i, this.viewHolder.getItem2(this.viewHolder.getLayoutPosition()), false);

        // The stamp is taken after dispatch. With an interval of 500 and a stamp at 5,000 ms, a
        // tap at 5,499 is ignored and one at 5,500 is forwarded.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
