/*
 * Moment row holder that adds nothing to the base bind.
 */
package app.moments.ui.holder;

import android.view.View;

public final class PlaceholderMomentHolder extends MomentViewHolder {

    public PlaceholderMomentHolder(View view) {
        super(view);
    }
}
