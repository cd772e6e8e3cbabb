/*
 * Shows a moment's images in an ImageBoxLayout. A MediaImageAdapter sized to a third of the usable
 * screen width is plugged into the box once, at construction, and each bind hands the box a new
 * mutable list built from the moment's media.
 */
package app.moments.media;

import android.view.View;

import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.im.R;
import com.dorvolor.im.style.widget.box.ImageBoxLayout;

import app.adapter.DelegateHolder;
import app.media.MediaImageAdapter;
import app.moments.ui.holder.MomentItem;

import java.util.List;

import kotlin.collections.CollectionsKt;
import com.blankj.utilcode.util.ScreenUtils;

public final class MomentAlbumViewHolder extends DelegateHolder<MomentItem> {

    public final ImageBoxLayout imageBox;
    // Each image takes a third of the screen width left after the dp_85 margin
    public final MediaImageAdapter imageLoader = new MediaImageAdapter((ScreenUtils.getScreenWidth() - getResources2().getDimensionPixelSize(R.dimen.dp_85)) / 3);

    /**
     * Field initialisers run right after super(content), so imageLoader, which needs
     * getResources2, is built before this constructor gives it to the box.
     */
    public MomentAlbumViewHolder(View content) {
        super(content);
        // The box may be missing from the layout; each use of it checks for null.
        imageBox = content.findViewById(R.id.albumImageView);
        if (imageBox != null) {
            imageBox.setImageLoader(imageLoader);
        }
    }

    @Override
    public void bind(MomentItem moment, int position) {
        List<MediaEntity> mediaList = moment.getMediaList();
        if (mediaList != null) {
            if (imageBox != null)
                imageBox.setImageList(CollectionsKt.toMutableList(mediaList));
        }
    }
}
