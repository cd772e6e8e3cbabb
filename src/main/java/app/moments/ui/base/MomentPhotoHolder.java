/*
 * View holder for photo moments that relies entirely on MomentBaseViewHolder for binding.
 */
package app.moments.ui.base;

import android.view.View;

public final class MomentPhotoHolder extends MomentBaseViewHolder {

    public MomentPhotoHolder(View view) {
        super(view);
    }
}
