/*
 * Binds a moment row by running the base bind, then the moment view's image binding for the item.
 */
package app.moments.ui.holder;

import android.view.View;

public final class MomentImageHolder extends MomentViewHolder {

    public MomentImageHolder(View view) {
        super(view);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        super.bind(moment, position);
        getMomentView().bindMomentImage(moment);
    }
}
