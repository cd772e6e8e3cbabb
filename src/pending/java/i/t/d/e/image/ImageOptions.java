package i.t.d.e.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides only narrow return types so chained calls stay ImageOptions; each cast assumes the
 * superclass hands back an ImageOptions.
 */
public final class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * The cast relies on cloning keeping the runtime class.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions m(int value) {
        return (ImageOptions) super.m(value);
    }

    @Override
    public ImageOptions n(Drawable drawable) {
        return (ImageOptions) super.n(drawable);
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    /**
     * Returns this itself rather than casting whatever the superclass returns.
     */
    @Override
    public ImageOptions W() {
        super.W();
        return this;
    }

    @Override
    public ImageOptions X() {
        return (ImageOptions) super.X();
    }

    @Override
    public ImageOptions Y() {
        return (ImageOptions) super.Y();
    }

    @Override
    public ImageOptions Z() {
        return (ImageOptions) super.Z();
    }

    @Override
    public ImageOptions override(int width, int height) {
        // Fixes the decode size in pixels instead of taking it from the target.
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions d0(int value) {
        return (ImageOptions) super.d0(value);
    }

    @Override
    public ImageOptions e0(Drawable drawable) {
        return (ImageOptions) super.e0(drawable);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public <Y> ImageOptions set(Option<Y> option, Y value) {
        return (ImageOptions) super.set(option, value);
    }

    @Override
    public ImageOptions signature(Key signature) {
        return (ImageOptions) super.signature(signature);
    }

    /**
     * Glide accepts only 0 to 1; 0.5 loads a 400x300 target at 200x150.
     */
    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageOptions n0(boolean value) {
        return (ImageOptions) super.n0(value);
    }

    @Override
    public ImageOptions o0(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.o0(transformation);
    }

    @Override
    public ImageOptions t0(boolean value) {
        return (ImageOptions) super.t0(value);
    }

    /**
     * Merges the settings of other into these options; ImageRequestManager relies on this to
     * convert plain RequestOptions.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> other) {
        return (ImageOptions) super.apply(other);
    }

    @Override
    public ImageOptions e() {
        return (ImageOptions) super.e();
    }
}
