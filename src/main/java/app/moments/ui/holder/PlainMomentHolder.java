/*
 * Moment row holder that adds nothing to the base bind.
 */
package app.moments.ui.holder;

import android.view.View;

public final class PlainMomentHolder extends MomentViewHolder {

    public PlainMomentHolder(View view) {
        super(view);
    }
}
