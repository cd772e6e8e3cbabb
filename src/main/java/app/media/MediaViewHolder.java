/*
 * Holder for one moment image. It loads the image from the media URL with a small padding and
 * attaches a debounced click listener that sends taps to the adapter.
 */
package app.media;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;

public final class MediaViewHolder extends DelegateHolder<MediaEntity> {
    public final int padding;

    public MediaViewHolder(View view) {
        super(view);
        // The dp_5 dimension is converted to pixels once per holder.
        this.padding = view.getResources().getDimensionPixelSize(R.dimen.dp_5);
    }

    @Override
    public void bind(MediaEntity media, int position) {
        String url = media.getUrl();
        // A null URL skips loading and leaves the image view as it was.
        if (url != null) {
            View itemView = this.itemView;
            AppCompatImageView imageView = (AppCompatImageView) itemView.findViewById(ViewIds.momentImage);
            ImageLoaderKt.loadMomentImage$default(imageView, url, this.padding, 0, 4, null);
        }
        View itemView = this.itemView;
        // A new listener is created on each bind, so its 500 ms window starts fresh.
        itemView.setOnClickListener(new MediaClickListener(500, this));
    }
}
