package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvolor.im.R;

/**
 * Reacts only to player event -99016. On t() it passes View.GONE after the superclass step has
 * run.
 */
public final class CompleteCover extends i.n.a.b.i.b {

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    public int n() {
        return q(20);
    }

    @Override
    public View u(Context context) {
        View view = View.inflate(context, R.layout.view_video_complete_cover, null);
        return view;
    }

    @Override
    public void a(int code, Bundle bundle) {
    }

    @Override
    public void b(int receiverEventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Any other player event code is ignored here.
        if (eventCode == -99016) {
            v(null);
        }
    }

    @Override
    public void t() {
        super.t();
        y(View.GONE);
    }
}
