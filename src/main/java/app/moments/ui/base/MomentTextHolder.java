/*
 * View holder for text moments that relies entirely on MomentBaseViewHolder for binding.
 */
package app.moments.ui.base;

import android.view.View;

public final class MomentTextHolder extends MomentBaseViewHolder {

    public MomentTextHolder(View view) {
        super(view);
    }
}
