/*
 * Glide request manager that hands out ImageRequestBuilder instances instead of plain
 * RequestBuilder ones. as creates the builders, and the asBitmap, asDrawable, asFile, asGif, load
 * and downloadOnly overrides cast what the superclass returns, which holds while the superclass
 * creates its builders through as.
 */
package i.t.d.e.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Default options stay ImageOptions: anything else is copied onto a fresh ImageOptions with
     * apply before being stored.
     */
    @Override
    public void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof ImageOptions) {
            super.setRequestOptions(toSet);
            return;
        }
        super.setRequestOptions(new ImageOptions().apply(toSet));
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // glide and context are fields inherited from RequestManager.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }


    @Override
    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder<File>) super.asFile();
    }

    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String s) {
        return (ImageRequestBuilder<Drawable>) super.load(s);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Drawable drawable) {
        return (ImageRequestBuilder<Drawable>) super.load(drawable);
    }


    @Override
    public ImageRequestBuilder<Drawable> load(Integer integer) {
        return (ImageRequestBuilder<Drawable>) super.load(integer);
    }

    /**
     * Builder that fetches the source into Glide's disk cache and returns the File without
     * decoding it.
     */
    @Override
    public ImageRequestBuilder<File> downloadOnly() {
        return (ImageRequestBuilder<File>) super.downloadOnly();
    }


}
