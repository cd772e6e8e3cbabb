/*
 * Binds a moment row in three steps: the base bind, then the moment view's forward content, then
 * its forward image area for the same item.
 */
package app.moments.ui.holder;

import android.view.View;

public final class ForwardContentImageHolder extends MomentViewHolder {

    public ForwardContentImageHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindForwardContent(moment);
        getMomentView().bindForwardImage(moment);
    }
}
