/*
 * View holder for audio moments that relies entirely on MomentBaseViewHolder for binding.
 */
package app.moments.ui.base;

import android.view.View;

public final class MomentAudioHolder extends MomentBaseViewHolder {

    public MomentAudioHolder(View view) {
        super(view);
    }
}
