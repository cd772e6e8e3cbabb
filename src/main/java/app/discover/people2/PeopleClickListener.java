/*
 * Filters taps on a people row and hands each accepted one to the holder's dispatchEvent, with the
 * tapped view, the row's current layout position and the item found at that position. A tap is
 * accepted when delayMillis is zero, or when at least delayMillis have passed since the last
 * accepted tap, whose time lastClickTime keeps.
 */
package app.discover.people2;

import android.os.SystemClock;
import android.view.View;

public final class PeopleClickListener implements View.OnClickListener
{
    public long lastClickTime = 0;
    public final long delayMillis;
    public final PeopleViewHolder holder;

    public PeopleClickListener(long delayMillis, PeopleViewHolder holder)
    {
        this.delayMillis = delayMillis;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if(delayMillis == 0)
        {
            int position = holder.getLayoutPosition();
            holder.dispatchEvent(v, position, holder.getItem2(holder.getLayoutPosition()), false);
            return;
        }

        // Ignore clicks that come within delayMillis of the last handled one
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delayMillis)
        {
            return;
        }

        int position = holder.getLayoutPosition();
        holder.dispatchEvent(v, position, holder.getItem2(holder.getLayoutPosition()), false);
        // Read after dispatch returns, so with 500 a second tap 300 ms later is dropped.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
