/*
 * View holder for image moments: it runs the base binding first, then passes the moment to
 * bindMomentImage on the moment view.
 */
package app.moments.ui.base;

import android.view.View;

import app.moments.ui.holder.MomentItem;

public final class MomentImageHolder extends MomentBaseViewHolder {

    public MomentImageHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindMomentImage(moment);
    }
}
