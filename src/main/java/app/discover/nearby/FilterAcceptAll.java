/*
 * Item matcher that accepts every FilterEntity at any position, so the filter delegate takes all
 * items.
 */
package app.discover.nearby;

import com.dorvolor.api.entity.discover.FilterEntity;

import org.jetbrains.annotations.NotNull;

import app.adapter.ItemMatcher;

/**
 * 全部匹配成功
 */
public final class FilterAcceptAll<MODEL> implements ItemMatcher<FilterEntity> {

    /**
     * It has no state, so one instance is shared.
     */
    public final static FilterAcceptAll INSTANCE = new FilterAcceptAll();

    @Override
    public final boolean matches(@SuppressWarnings("unused") int position, @NotNull @SuppressWarnings("unused") FilterEntity model) {
        return true;
    }
}
