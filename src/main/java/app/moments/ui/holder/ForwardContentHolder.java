/*
 * Binds a moment row by running the base bind and then the moment view's forward-content binding
 * for the same item.
 */
package app.moments.ui.holder;

import android.view.View;

public final class ForwardContentHolder extends MomentViewHolder {

    public ForwardContentHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindForwardContent(moment);
    }
}
