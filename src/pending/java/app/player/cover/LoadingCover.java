package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvolor.im.R;

import i.n.a.b.i.l_2;

public final class LoadingCover extends i.n.a.b.i.b {

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    public int n() {
        return q(1);
    }

    @Override
    public View u(Context context) {
        View view = View.inflate(context, R.layout.view_video_loading_cover, null);
        return view;
    }

    @Override
    public void a(int code, Bundle bundle) {
        // Any a() call hides the loading view.
        setLoadingVisible(false);
    }

    @Override
    public void b(int arg1, Bundle bundle) {
        // ErrorCover sends -111 when it shows, so loading never stays on top of an error.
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
    public void s() {
        super.s();
        l_2 playerState = e();
        // States -2, -1, 0, 1 and 5 leave visibility untouched. Unlike isInPlaybackState, state 6
        // counts here.
        if (playerState != null && isActiveState(playerState)) {
            setLoadingVisible(playerState.a());
        }
    }

    public final void setLoadingVisible(boolean visible) {
        y(visible
                ? View.VISIBLE
                : View.GONE);
    }

    public final boolean isActiveState(l_2 playerState) {
        int state = playerState.getState();
        return state != -2 && state != -1 && state != 0 && state != 1 && state != 5;
    }
}
