/*
 * Image adapter for moment media. It loads thumbnails at the size the caller asks for and opens a
 * preview over the whole list on tap. It reports the one number given at construction as every
 * item's width and height.
 */
package app.media;

import android.content.Context;
import android.widget.ImageView;

import com.dorvolor.api.entity.moments.MediaEntity;

import app.adapter.image.ImageAdapter;
import app.image.picker.ImagePreviewHelper;
import app.ui.ext.ImageLoaderKt;

import java.util.List;

public final class MediaImageAdapter implements ImageAdapter<MediaEntity> {
    public final int columns;

    public MediaImageAdapter(int columns) {
        this.columns = columns;
    }

    @Override
    public void bindImage(ImageView imageView, MediaEntity mediaEntity, int index, int width, int height) {
        // Width and height come from the caller and go straight to the thumbnail loader.
        ImageLoaderKt.loadMomentThumb(imageView, mediaEntity, width, height);
    }

    @Override
    public void bindImageList(ImageView imageView, List<MediaEntity> imageList, int index) {
        ImagePreviewHelper previewHelper = ImagePreviewHelper.instance;
        Context context = imageView.getContext();
        // Preview opens at the tapped index over the whole list, with the long-press menu.
        previewHelper.showImagePreview(context, imageList, index, true);
    }

    @Override
    public int getItemHeight(MediaEntity mediaEntity, int index) {
        // The media and index are ignored; every item gets the same value.
        return this.columns;
    }

    @Override
    public int getItemWidth(MediaEntity mediaEntity, int index) {
        return this.columns;
    }
}
