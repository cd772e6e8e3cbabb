package app.moments.ui.holder;

import android.view.View;

/**
 * Binds the common moment fields first, then the moment's video.
 */
public final class MomentVideoHolder extends MomentViewHolder {

    public MomentVideoHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindMomentVideo(moment);
    }
}
