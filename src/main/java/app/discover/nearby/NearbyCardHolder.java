/*
 * Binds a NearbyEntity into a card in the same order as the nearby list row. It sets the cover,
 * name, view and comment counts, city and distance, then a click listener that forwards the
 * current layout position.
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
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.SpanTextKt;

public final class NearbyCardHolder extends DelegateHolder<NearbyEntity> {

    public NearbyCardHolder(@NotNull View view) {
        super(view);
    }


    /**
     * The listener set at the end replaces any left from an earlier bind. It reads
     * getLayoutPosition() at click time, not the position parameter.
     */
    @Override
    public void bind(@NotNull NearbyEntity nearby, int position) {
        String cover = nearby.getCover();
        // A null cover still goes to the loader, which drops the card's earlier load and shows the
        // placeholder.
        ImageLoaderKt.loadRoundImageWithPlaceholder$default(itemView.findViewById(ViewIds.nearbyCover), cover, 0, 0, 6, null);
        ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyName)).setText(nearby.getName());

        // The counts share one nearbyScan view, and the color comes from the card's own context,
        // so it follows that context's resources.
        SpanTextKt.setViewsAndComments(itemView.findViewById(ViewIds.nearbyScan), nearby.getViewNumText(), nearby.getCommentNumText(), ContextCompat.getColor(itemView.getContext(), R.color.color_1E2E50_4E5670));

        ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyLocation)).setText(nearby.getCity());
        ((AppCompatTextView) itemView.findViewById(ViewIds.nearbyDistance)).setText(nearby.getDistanceText());

        // 点击事件
        itemView.setOnClickListener(view -> // -> dispatcher
                dispatchEvent(view, getLayoutPosition(), getItem2(getLayoutPosition()), false));
    }
}
