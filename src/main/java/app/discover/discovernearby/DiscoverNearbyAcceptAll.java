/*
 * Supplies an item matcher for the discover list that accepts every DiscoverNearbyVo, whatever its
 * position.
 */
package app.discover.discovernearby;

import com.dorvolor.im.discover.discover.DiscoverNearbyVo;

import org.jetbrains.annotations.NotNull;

import app.adapter.ItemMatcher;

/**
 * 匹配成功
 */
public final class DiscoverNearbyAcceptAll<MODEL> implements ItemMatcher<DiscoverNearbyVo> {

    /**
     * It holds no state, so one shared instance serves every adapter that asks for it.
     */
    public final static DiscoverNearbyAcceptAll INSTANCE = new DiscoverNearbyAcceptAll();

    @Override
    public final boolean matches(@SuppressWarnings("unused") int position, @NotNull @SuppressWarnings("unused") DiscoverNearbyVo model) {
        return true;
    }
}
