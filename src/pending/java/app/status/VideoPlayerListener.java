package app.status;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

import player.event.VideoViewEventHandler;

/**
 * Forwards two player event codes to an optional callback.
 */
public final class VideoPlayerListener extends VideoViewEventHandler {
    public final PlaybackCallback callback;

    public VideoPlayerListener(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlayerEvent(BaseVideoView videoView, int eventCode, Bundle bundle) {
        // Base handling runs first, before any callback.
        super.onPlayerEvent(videoView, eventCode, bundle);
        // Only -111 and -104 reach the callback. A null callback drops them, and other codes are
        // ignored here.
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
