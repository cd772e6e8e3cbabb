/*
 * Shows a String item as a cover image by passing the string to the nearby cover loader.
 */
package app.discover.nearby;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import org.jetbrains.annotations.NotNull;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;

public final class CoverHolder extends DelegateHolder<String> {

    public CoverHolder(@NotNull View view) {
        super(view);
    }

    @Override
    public void bind(@NotNull String cover, int i) {
        // The cast throws ClassCastException if the view found under coverView is not an
        // AppCompatImageView.
        ImageView coverView = (AppCompatImageView) itemView.findViewById(ViewIds.coverView);
        ImageLoaderKt.loadNearbyCover(coverView, cover);
    }
}
