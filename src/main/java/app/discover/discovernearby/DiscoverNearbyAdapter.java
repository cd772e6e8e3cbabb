/*
 * Binds DiscoverNearbyVo items into rows. The delegate pairs an accept-all matcher with the
 * item_discover layout and builds holders. Each holder fills in the cover and name and forwards
 * clicks. Each bind sets every shown field and the click listener again, so a recycled view
 * carries nothing over from its previous item.
 */
package app.discover.discovernearby;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;
import com.dorvolor.im.discover.discover.DiscoverNearbyVo;

import org.jetbrains.annotations.NotNull;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;

public final class DiscoverNearbyAdapter extends ItemDelegate<DiscoverNearbyVo, DiscoverNearbyAdapter.DiscoverNearbyHolder> {

    @NotNull
    @Override
    public ItemMatcher<DiscoverNearbyVo> getMatcher() {
        // Every position matches, so this delegate takes every item it is offered.
        return DiscoverNearbyAcceptAll.INSTANCE;
    }

    @NotNull
    @Override
    public DiscoverNearbyHolder createView(@NotNull View view) {
        return new DiscoverNearbyHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_discover;
    }

    /**
     * [发现]/[附近] item
     */
    public final class DiscoverNearbyHolder extends DelegateHolder<DiscoverNearbyVo> {

        public DiscoverNearbyHolder(@NotNull View view) {
            super(view);
        }

        /**
         * The listener set at the end replaces the one from the previous bind. Its lambda reads
         * the layout position when the click happens, not the position given to bind, so a row
         * that has moved since binding reports the slot it is in now.
         */
        @Override
        public void bind(@NotNull DiscoverNearbyVo vo, int position) {
            ImageLoaderKt.loadRoundImageWithPlaceholder$default(itemView.findViewById(ViewIds.discoverCover), vo.getCover(), 0, 0, 6, null);
            ((AppCompatTextView) itemView.findViewById(ViewIds.discoverName)).setText(vo.getName());

            // 点击事件
            itemView.setOnClickListener(view -> // -> dispatcher
                    dispatchEvent(view, getLayoutPosition(), getItem2(getLayoutPosition()), false));
        }
    }
}
