/*
 * Base for the picker grid's cells. It keeps the image loader and the two listeners the adapter
 * passes in at creation, and each subclass draws a MediaItem in bind, which the adapter calls with
 * the holder itself, the position and the item.
 */
package media.picker.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.grid.ImageLoader;
import app.media.grid.ItemActionListener;
import app.media.grid.ItemClickListener;
import app.media.grid.MediaItem;

/**
 * 媒体列表项基类
 */
public abstract class MediaViewHolder extends RecyclerView.ViewHolder {

    public ImageLoader imageLoader;

    public ItemClickListener<MediaItem> clickListener;

    public ItemActionListener stateListener;

    public MediaViewHolder(View view,
                    ImageLoader imageLoader,
                    ItemActionListener stateListener,
                    ItemClickListener<MediaItem> clickListener) {
        super(view);
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
        this.stateListener = stateListener;
    }

    public abstract void bind(MediaViewHolder holder, int position, MediaItem item);
}
