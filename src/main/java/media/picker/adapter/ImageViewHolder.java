/*
 * Binds an image cell of the media picker grid from a MediaItem. Binding records the layout
 * position in the item and draws the cover and delete icon through the image loader. It also hides
 * the delete button for selected items and shows a failure label for failed uploads. Cover and
 * delete taps go to the same click listener, which tells them apart by the view it receives. For
 * pending items the state listener runs last, so whatever it writes into the progress label wins
 * over the visibility set just before.
 */
package media.picker.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.media.grid.ImageLoader;
import app.media.grid.ItemActionListener;
import app.media.grid.ItemClickListener;
import app.media.grid.MediaItem;

/**
 * 图片
 *
 */
public class ImageViewHolder extends MediaViewHolder {

    public final AppCompatImageView cover;

    public final AppCompatImageView deleteButton;

    public final AppCompatTextView progressText;

    public ImageViewHolder(View view,
                    ImageLoader imageLoader,
                    ItemActionListener stateListener,
                    ItemClickListener<MediaItem> clickListener) {
        super(view, imageLoader, stateListener, clickListener);

        cover = (AppCompatImageView) view.findViewById(R.id.iv_image_cover);
        deleteButton = (AppCompatImageView) view.findViewById(R.id.iv_image_delete);
        progressText = (AppCompatTextView) view.findViewById(R.id.tv_upload_progress);
    }

    @Override
    public void bind(MediaViewHolder holder, int position, MediaItem item) {
        // Updated on every bind, so sortOrder only tracks the position the cell was last bound at.
        item.sortOrder = getLayoutPosition();

        if (imageLoader != null) {
            if (item.hasPath()) {
                // Without a path the cover keeps whatever image the recycled view held.
                imageLoader.loadImage(itemView.getContext(), item.pickerFilePath, cover);
            }

            // When isEnabled is false, the delete icon from the layout or an earlier bind stays in
            // place.
            if (item.isEnabled()) {
                deleteButton.setImageResource(item.enabled);
            }
        }

        // A hidden button keeps any listener from an earlier bind, but a gone view receives no
        // taps.
        if (item.selected) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view -> onDeleteClick(item, view));
        }

        if (item.failed) {
            progressText.setText(itemView.getResources().getString(R.string.media_upload_failure));
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
        }

        cover.setOnClickListener(view -> onCoverClick(item, view));

        if (item.pending && stateListener != null) {
            stateListener.onBindLabel(getAdapterPosition(), item, progressText);
        }
    }

    private void onDeleteClick(MediaItem item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, getLayoutPosition(), item);
        }
    }

    private void onCoverClick(MediaItem item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(cover, getLayoutPosition(), item);
        }
    }
}
