/*
 * Shows a video moment. The cover image is loaded from the first media entry's url, and the play
 * button gets a listener that opens that entry in the video player, at most once per 500 ms. A
 * null or empty media list leaves the row as it was.
 */
package app.moments.media;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.api.entity.moments.MediaEntity;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;
import app.moments.ui.holder.MomentItem;

import java.util.List;

public final class MomentVideoViewHolder extends DelegateHolder<MomentItem> {

    public MomentVideoViewHolder(View videoView) {
        super(videoView);
    }

    @Override
    public void bind(MomentItem moment, int position) {
        List<MediaEntity> mediaList = moment.getMediaList();
        if (mediaList != null && !mediaList.isEmpty()) {
            // Only the first entry is used, even when the list holds several.
            MediaEntity mediaEntity = mediaList.get(0);
            View itemView = this.itemView;

            AppCompatImageView imageView = (AppCompatImageView) itemView.findViewById(ViewIds.albumVideoCoverView);
            // A null url is passed on as an empty string, both here and later in the listener.
            String url = mediaEntity.getUrl();
            // mask 6: the two size arguments are left to their defaults
            ImageLoaderKt.loadMomentImage$default(imageView, url != null ? url : "", 0, 0, 6, null);

            ((AppCompatImageView) itemView.findViewById(ViewIds.albumVideoPlayView)).setOnClickListener(new VideoPlayClickListener(500, mediaEntity, this));
        }
    }
}
