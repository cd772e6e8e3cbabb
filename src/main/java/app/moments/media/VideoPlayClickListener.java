/*
 * Throttles taps on a video play button. Each accepted tap starts the video player with the
 * holder's context, the entity's url and false as the last argument. Unlike the row listeners, it
 * keeps the entity captured at bind instead of looking up an item by position. A zero delayMillis
 * lets every tap through.
 */
package app.moments.media;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.im.VideoPlayActivity;

public final class VideoPlayClickListener implements View.OnClickListener {

    public long lastClickTime = 0;
    public final long delayMillis;
    public final MomentVideoViewHolder holder;
    public final MediaEntity entity;

    public VideoPlayClickListener(long delayMillis, MediaEntity entity, MomentVideoViewHolder holder) {
        this.delayMillis = delayMillis;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (delayMillis == 0) {
            Context context = holder.getContext2();
            String url = entity.getUrl();
            // mask 4: the third argument is left to its default
            VideoPlayActivity.Companion.start(context, url != null ? url : "", false);
            return;
        }
        // Ignore clicks that come within delayMillis of the last handled one
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delayMillis) {
            return;
        }
        Context context = holder.getContext2();
        String url = entity.getUrl();
        VideoPlayActivity.Companion.start(context, url != null ? url : "", false);
        // Set after start returns, so the window is measured from the end of the launch call.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
