/*
 * View holder for forwarded link moments: it runs the base binding first, then passes the moment
 * to the moment view's bindMyMomentForward.
 */
package app.moments.ui.base;

import android.view.View;

import app.moments.ui.holder.MomentItem;

public final class MomentForwardLinkHolder extends MomentBaseViewHolder {

    public MomentForwardLinkHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindMyMomentForward(moment);
    }
}
