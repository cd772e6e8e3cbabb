/*
 * List delegate that shows picked media items with the item_choice_image layout. Its matcher
 * accepts every item, so this delegate takes every position it is asked about. Each holder loads
 * the image from the item's picker file path and turns taps on the action view into adapter
 * events.
 */
package app.comment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.media.grid.MediaItem;
import app.ui.ext.ImageLoaderKt;

public final class ChoiceImageAdapter extends ItemDelegate<MediaItem, ChoiceImageAdapter.ChoiceImageViewHolder> {

    @Override
    public int getLayoutId2() {
        return R.layout.item_choice_image;
    }

    @Override
    public ItemMatcher<MediaItem> getMatcher() {
        return AlwaysMatchFilter.INSTANCE;
    }

    @Override
    public ChoiceImageViewHolder createView(View view) {
        return new ChoiceImageViewHolder(view);
    }

    public final class ChoiceImageViewHolder extends DelegateHolder<MediaItem> {

        public ChoiceImageViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(MediaItem bean, int position) {
            View itemView = this.itemView;
            AppCompatImageView choiceImage = (AppCompatImageView) itemView.findViewById(ViewIds.choiceImage);
            String filePath = bean.pickerFilePath;
            ImageLoaderKt.loadMomentImage$default(choiceImage, filePath, 0, 0, 6, null);
            View actionParent = this.itemView;
            ((AppCompatImageView) actionParent.findViewById(ViewIds.choiceAction)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChoiceImageViewHolder holder = ChoiceImageViewHolder.this;
                    // Position and item are read when the click happens, not at bind time, so the
                    // event carries the item that is now at that layout position.
                    int layoutPosition = holder.getLayoutPosition();
                    ChoiceImageViewHolder itemHolder = ChoiceImageViewHolder.this;
                    holder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
                }
            });
        }
    }
}
