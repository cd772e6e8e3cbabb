package app.image.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that crops the image to a circle and draws a ring of borderWidth and
 * borderColor around it.
 */
public class CircleBorderTransform extends BitmapTransformation {

    public static final byte[] cacheKeyBytes = "com.dorvolor.im.utils.glide.CircleCropWithBorder1"
            .getBytes(Key.CHARSET);

    public int borderWidth;
    public int borderColor;

    public CircleBorderTransform(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * Only the fixed key bytes go into the disk cache key, so border width and color do not change
     * it.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return CircleBitmapUtil.drawCircleBorder(
                pool,
                toTransform,
                outWidth,
                outHeight,
                borderWidth,
                borderColor);
    }

    /**
     * Any two instances compare equal whatever their border settings, and hashCode returns a
     * constant to stay consistent with that.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBorderTransform;
    }

    @Override
    public int hashCode() {
        return 1508586320;
    }
}
