package app.image.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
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
     * The fixed key bytes, border width and border color all go into the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array());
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
     * Two instances compare equal when their border width and color match, and hashCode uses
     * both to stay consistent with that.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleBorderTransform)) {
            return false;
        }
        CircleBorderTransform other = (CircleBorderTransform) o;
        return borderWidth == other.borderWidth && borderColor == other.borderColor;
    }

    @Override
    public int hashCode() {
        return 1508586320 + 31 * (31 * borderWidth + borderColor);
    }
}
