/*
 * Turns NearbyEntity items into list rows. The delegate matches every item and inflates
 * item_nearby. Each holder fills in the cover, name, view and comment counts, city and distance
 * from the entity, then forwards clicks. Every field is set on each bind, so nothing leaks between
 * recycled rows.
 */
package app.discover.nearby;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.discover.NearbyEntity;
import com.dorvolor.im.R;

import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.SpanTextKt;

public final class NearbyAdapter extends ItemDelegate<NearbyEntity, NearbyAdapter.NearbyHolder> {

    @NotNull
    @Override
    public ItemMatcher<NearbyEntity> getMatcher() {
        return NearbyAcceptAll.INSTANCE;
    }

    @NotNull
    @Override
    public NearbyHolder createView(@NotNull View view) {
        return new NearbyHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_nearby;
    }

    public final class NearbyHolder extends DelegateHolder<NearbyEntity> {

        public NearbyHolder(@NotNull View view) {
            super(view);
        }

        /**
         * The click listener is replaced on every bind. Its lambda looks up the layout position
         * and item only when the click happens, so a row that moved after binding still sends its
         * current item.
         */
        @Override
        public void bind(@NotNull NearbyEntity nearby, int position) {
            String cover = nearby.getCover();
            // A null cover still goes to the loader, which drops the row's earlier load and shows
            // the placeholder.
            ImageLoaderKt.loadRoundImageWithPlaceholder$default(itemView.findViewById(ViewIds.nearbyCover), cover, 0, 0, 6, null);
            ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyName)).setText(nearby.getName());
            // Both count texts go into the single nearbyScan view through setViewsAndComments. The
            // color is resolved from this row's context on every bind.
            SpanTextKt.setViewsAndComments(itemView.findViewById(ViewIds.nearbyScan), nearby.getViewNumText(), nearby.getCommentNumText(), ContextCompat.getColor(itemView.getContext(), R.color.color_1E2E50_4E5670));

            ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyLocation)).setText(nearby.getCity());
            ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyDistance)).setText(nearby.getDistanceText());

            // 点击事件
            itemView.setOnClickListener(view -> // -> dispatcher
                    dispatchEvent(view, getLayoutPosition(), getItem2(getLayoutPosition()), false));
        }
    }
}
