/*
 * Declares two ways to load an image into an AppCompatImageView: from a path string or from a
 * resource ID.
 */
package app.media.grid;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public interface ImageLoader {

    void loadImage(Context context, String path, AppCompatImageView target);

    void loadResImage(Context context, int resId, AppCompatImageView target);
}
