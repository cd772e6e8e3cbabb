/*
 * A cover whose tap target sends receiver event -104, which PlayerManager passes to its action
 * listener as onPlaybackCompleted. The tap only has an effect after a -99001 player event has
 * delivered a DataSource, whose data string is kept in dataUrl. Taps within 500 ms of the last
 * accepted one are dropped.
 */
package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.dorvolor.im.R;

import app.ViewIds;

public final class GestureCover extends BaseCover {
    /**
     * Stays null until a -99001 event carries a DataSource, and after that keeps the last one
     * seen.
     */
    public String dataUrl;

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        View view = getView();
        View view2 = view.findViewById(ViewIds.videoTempCover);
        view2.setOnClickListener(new View.OnClickListener() {
            private final long interval = 500L;
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                if (interval == 0L) {
                    String data = dataUrl;
                    if (data != null) {
                        notifyReceiverEvent(-104, null);
                    }
                    return;
                }
                // ignore clicks that come within the interval of the last accepted one
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return;
                }
                String data = dataUrl;
                if (data != null) {
                    notifyReceiverEvent(-104, null);
                }
                // The time is recorded even when dataUrl is null, so a tap before any source still
                // starts a 500 ms window.
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    @Override
    public View onCreateCoverView(Context context) {
        View c = View.inflate(context, R.layout.view_video_list_gesture_cover, null);
        return c;
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == -99001) {
            // A missing bundle or value leaves dataUrl as it was, and any other type under the key
            // fails the cast.
            DataSource source = (DataSource) (bundle != null ? bundle.getSerializable("serializable_data") : null);
            if (source != null) {
                dataUrl = source.getData();
            }
        }
    }

    @Override
    public void onReceiverEvent(int arg1, Bundle bundle) {
    }
}
