/*
 * A medium-level cover (level 20) that asks the player to replay from its own player-event
 * callback. It passes no arguments with that request and ignores error and receiver events.
 */
package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvolor.im.R;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * Reacts only to player event -99016. On onCoverDetachedToWindow() it passes View.GONE after the superclass step has
 * run.
 */
public final class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(20);
    }

    @Override
    public View onCreateCoverView(Context context) {
        // The view is inflated with no parent, so the receiver group decides where it goes.
        View view = View.inflate(context, R.layout.view_video_complete_cover, null);
        return view;
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int receiverEventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == -99016) {
            // The null bundle means the replay request carries no position or other arguments.
            requestReplay(null);
        }
    }

    @Override
    public void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        setCoverVisibility(View.GONE);
    }
}
