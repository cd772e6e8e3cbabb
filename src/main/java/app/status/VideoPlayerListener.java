/*
 * Video view event handler that runs the player's default handling first, then reports two event
 * codes to an optional callback as stopped and error.
 */
package app.status;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;

public final class VideoPlayerListener extends OnVideoViewEventHandler {
    public final PlaybackCallback callback;

    public VideoPlayerListener(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
        super.onAssistHandle(videoView, eventCode, bundle);
        // Code -111 goes to onPlaybackStopped and -104 to onPlaybackError. Any other code reaches
        // only the base handler, and a null callback skips both.
        if (eventCode == -111) {
            PlaybackCallback playbackCallback = this.callback;
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStopped();
            }
        } else if (eventCode == -104) {
            PlaybackCallback playbackCallback = this.callback;
            if (playbackCallback != null) {
                playbackCallback.onPlaybackError();
            }
        }
    }

    public interface PlaybackCallback {
        void onPlaybackError();

        void onPlaybackStopped();
    }
}
