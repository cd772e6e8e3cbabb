/*
 * Item matcher that accepts every NearbyEntity at any position, so the nearby delegate handles all
 * items.
 */
package app.discover.nearby;

import com.dorvolor.api.entity.discover.NearbyEntity;

import org.jetbrains.annotations.NotNull;

import app.adapter.ItemMatcher;

/**
 * 全部匹配成功
 */
public final class NearbyAcceptAll<MODEL> implements ItemMatcher<NearbyEntity> {

    /**
     * It is stateless, so one shared instance suffices.
     */
    public final static NearbyAcceptAll INSTANCE = new NearbyAcceptAll();

    @Override
    public final boolean matches(@SuppressWarnings("unused") int position, @NotNull @SuppressWarnings("unused") NearbyEntity model) {
        return true;
    }
}
