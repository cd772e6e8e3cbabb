/*
 * A medium-level cover (level 1, below CompleteCover's 20) that shows a loading view when player
 * events signal loading. It hides the view on the other listed events, on any error, and when
 * ErrorCover shows its message through receiver event -111. On attach it matches the view to the
 * player's buffering flag, so a cover added mid-playback starts in the right state.
 */
package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvolor.im.R;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;

public final class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }

    @Override
    public View onCreateCoverView(Context context) {
        View view = View.inflate(context, R.layout.view_video_loading_cover, null);
        return view;
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
        // Any onErrorEvent() call hides the loading view.
        setLoadingVisible(false);
    }

    @Override
    public void onReceiverEvent(int arg1, Bundle bundle) {
        if (arg1 == -111) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle args) {
        // events that start loading show the view, the others listed here hide it
        switch (eventCode) {
            case -99050:
            case -99013:
            case -99010:
            case -99001:
                setLoadingVisible(true);
                break;
            case -99052:
            case -99015:
            case -99014:
            case -99011:
            case -99007:
                setLoadingVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        PlayerStateGetter playerState = getPlayerStateGetter();
        // If no state getter is available or the state is one of the excluded codes, the
        // visibility is left as it was.
        if (playerState != null && isActiveState(playerState)) {
            setLoadingVisible(playerState.isBuffering());
        }
    }

    public final void setLoadingVisible(boolean visible) {
        setCoverVisibility(visible
                ? View.VISIBLE
                : View.GONE);
    }

    public final boolean isActiveState(PlayerStateGetter playerState) {
        int state = playerState.getState();
        // These are the same excluded codes as BasePlayer.isInPlaybackState except 6. For example,
        // state 3 counts as active and state 5 does not.
        return state != -2 && state != -1 && state != 0 && state != 1 && state != 5;
    }
}
