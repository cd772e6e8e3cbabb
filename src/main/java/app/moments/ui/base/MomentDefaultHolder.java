/*
 * View holder for default moments that relies entirely on MomentBaseViewHolder for binding.
 */
package app.moments.ui.base;

import android.view.View;

public final class MomentDefaultHolder extends MomentBaseViewHolder {

    public MomentDefaultHolder(View view) {
        super(view);
    }
}
