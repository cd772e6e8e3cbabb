/*
 * Moment row holder that adds nothing to the base bind.
 */
package app.moments.ui.holder;

import android.view.View;

public final class TextOnlyMomentHolder extends MomentViewHolder {

    public TextOnlyMomentHolder(View view) {
        super(view);
    }
}
