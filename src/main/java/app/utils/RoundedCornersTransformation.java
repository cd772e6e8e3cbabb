/*
 * Glide transformation that rounds each of a bitmap's four corners by its own radius and passes
 * the drawing to CircleBitmapUtil.roundRect. The four radii are the whole identity of an instance.
 * They feed the disk cache key, equals and hashCode, so Glide reuses a cached result only for the
 * same radii.
 */
package app.utils;

import android.graphics.Bitmap;

import app.image.transform.CircleBitmapUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * A fixed prefix written into every disk cache key, encoded with Glide's key charset.
     */
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.RoundedCorners".getBytes(com.bumptech.glide.load.Key.CHARSET);
    public  int topLeftRadius=0;
    public  int topRightRadius=0;
    public  int bottomRightRadius=0;
    public  int bottomLeftRadius=0;


    public RoundedCornersTransformation(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
        topLeftRadius = topLeft;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The cache key holds each of the four radii in clockwise order from top left.
        messageDigest.update(ByteBuffer.allocate(16).putInt(this.topLeftRadius).putInt(this.topRightRadius).putInt(this.bottomRightRadius).putInt(this.bottomLeftRadius).array());
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool lets the helper reuse bitmaps; outWidth and outHeight are not passed on.
        return CircleBitmapUtil.roundRect(pool, toTransform, this.topLeftRadius, this.topRightRadius, this.bottomRightRadius, this.bottomLeftRadius);
    }

    @Override
    public boolean equals( Object other) {
        boolean result;
        if (other instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation that = (RoundedCornersTransformation)other;
            if (this.topLeftRadius == that.topLeftRadius && this.topRightRadius == that.topRightRadius && this.bottomRightRadius == that.bottomRightRadius && this.bottomLeftRadius == that.bottomLeftRadius) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the radius sum, so objects that are equal on all four radii
        // always share a hash.
        return com.bumptech.glide.util.Util.hashCode(-569625254, com.bumptech.glide.util.Util.hashCode(this.topLeftRadius + this.topRightRadius + this.bottomRightRadius + this.bottomLeftRadius));
    }

}
