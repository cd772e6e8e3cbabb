/*
 * Binds the add cell of the media picker grid. When an image loader is present, the cover shows
 * the resource held by a checked item or the default add icon; without a loader the cover is left
 * untouched. Taps on the container are debounced per holder and then passed to the click listener
 * with the current layout position.
 */
package media.picker.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.im.R;

import app.media.grid.ImageLoader;
import app.media.grid.ItemActionListener;
import app.media.grid.ItemClickListener;
import app.media.grid.MediaItem;

/**
 * +
 */
public class AddViewHolder extends MediaViewHolder {

    public FrameLayout container;

    public AppCompatImageView cover;

    /**
     * Time of the last accepted tap. It lives on the holder, so the debounce carries across
     * rebinds of the same recycled view.
     */
    public Long lastClickTime = 0L;

    public AddViewHolder(View view,
                  ImageLoader imageLoader,
                  ItemActionListener stateListener,
                  ItemClickListener<MediaItem> clickListener) {
        super(view, imageLoader, stateListener, clickListener);

        container = (FrameLayout) view.findViewById(R.id.fl_add_container);
        cover = (AppCompatImageView) view.findViewById(R.id.iv_add_cover);
    }

    @Override
    public void bind(MediaViewHolder holder, int position, MediaItem item) {
        if (imageLoader != null) {
            if (item.isChecked()) {
                imageLoader.loadResImage(itemView.getContext(), item.checked, cover);
            } else {
                cover.setImageResource(R.drawable.ic_media_add);
            }
        }

        container.setOnClickListener(view -> {
            // ignore clicks within 500 ms of the previous one
            if (System.currentTimeMillis() - lastClickTime <= 500) return;
            lastClickTime = System.currentTimeMillis();

            if (clickListener != null) {
                clickListener.onItemClick(view, getLayoutPosition(), item);
            }
        });
    }
}
