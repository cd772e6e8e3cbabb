/*
 * Binds a moment row in three steps: the base bind, then the moment view's forward content, then
 * its forward video area for the same item.
 */
package app.moments.ui.holder;

import android.view.View;

public final class ForwardVideoHolder extends MomentViewHolder {

    public ForwardVideoHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindForwardContent(moment);
        getMomentView().bindForwardVideo(moment);
    }
}
