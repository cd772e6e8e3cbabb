/*
 * Click handler that opens PostMomentsActivity from the clicked view's context. It ignores clicks
 * that arrive within delayMillis of the last accepted one, and a delay of zero turns that throttle
 * off.
 */
package app.moments.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.dorvolor.im.moments.post.PostMomentsActivity;

/** 点击跳转 */
public final class CameraClickListener implements View.OnClickListener {

    public final long delayMillis;
    /**
     * Elapsed-realtime stamp of the last accepted click; it starts at 0.
     */
    public long lastClickTime;

    public CameraClickListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void onClick(View v) {
        if (this.delayMillis == 0) {
            Context context = v.getContext();
            if (context != null) {
                context.startActivity(new Intent(context, PostMomentsActivity.class));
            }
        } else {
            long curTime = SystemClock.elapsedRealtime();
            // Example with 500: last accepted at 10000, a click at 10300 gives 300 < 500 and is
            // dropped; a click at 10500 opens the screen.
            if (curTime - this.lastClickTime < this.delayMillis) return;

            Context context = v.getContext();
            if (context != null) {
                context.startActivity(new Intent(context, PostMomentsActivity.class));
            }

            // The stamp is set only after an accepted click, so dropped clicks do not extend the
            // window.
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
