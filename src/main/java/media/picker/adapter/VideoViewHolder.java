/*
 * Binds a video cell of the media picker grid from a MediaItem, much like the image cell plus a
 * duration label. Binding records the layout position in the item, draws the cover and delete icon
 * through the image loader, formats the duration and hides the delete button for selected items.
 * Cover and delete taps share one click listener. Pending items finally hand the progress label to
 * the state listener; this holder never sets that label's text or visibility itself.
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

import java.util.Locale;

/**
 * 视频
 *
 */
public class VideoViewHolder extends MediaViewHolder {

    public final AppCompatImageView deleteButton;

    public final AppCompatImageView cover;

    public final AppCompatTextView durationText;

    public final AppCompatTextView progressText;

    public VideoViewHolder(View view,
                    ImageLoader imageLoader,
                    ItemActionListener stateListener,
                    ItemClickListener<MediaItem> clickListener) {
        super(view, imageLoader, stateListener, clickListener);

        cover = (AppCompatImageView) view.findViewById(R.id.iv_video_cover);
        deleteButton = (AppCompatImageView) view.findViewById(R.id.iv_video_delete);
        durationText = (AppCompatTextView) view.findViewById(R.id.iv_video_duration);
        progressText = (AppCompatTextView) view.findViewById(R.id.tv_upload_progress);
    }

    @Override
    public void bind(MediaViewHolder holder, int position, MediaItem item) {
        // Updated on every bind, so sortOrder only tracks the position the cell was last bound at.
        item.sortOrder = getLayoutPosition();

        if (imageLoader != null) {
            if (item.hasPath()) {
                imageLoader.loadImage(itemView.getContext(), item.pickerFilePath, cover);
            }

            // When isEnabled is false, the delete icon from the layout or an earlier bind stays in
            // place.
            if (item.isEnabled()) {
                deleteButton.setImageResource(item.enabled);
            }
        }

        // timestamp is read as seconds: 125 becomes "02:05". Minutes are not wrapped, so 3600
        // gives "60:00".
        String duration = String.format(Locale.CHINA,"%02d:%02d",
                item.timestamp / 60L, item.timestamp % 60L);
        durationText.setText(duration);

        if (item.selected) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view -> onDeleteClick(item, view));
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
