/*
 * Wraps Glide.with for a view or a context, casting the result to ImageRequestManager, which
 * throws ClassCastException unless Glide creates that type.
 */
package i.t.d.e.image;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class ImageLoader {

    public static ImageRequestManager withView(View view) {
        return (ImageRequestManager) Glide.with(view);
    }


    public static ImageRequestManager withContext(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }


}
