/*
 * Item matcher that accepts every PeopleEntity at any position, so the people delegate takes all
 * items.
 */
package app.discover.people;

import com.dorvolor.api.entity.discover.PeopleEntity;

import org.jetbrains.annotations.NotNull;

import app.adapter.ItemMatcher;

/**
 * 全部匹配成功
 */
public final class PeopleAcceptAll<MODEL> implements ItemMatcher<PeopleEntity> {

    /**
     * It is stateless, and the single instance is reused by every caller.
     */
    public final static PeopleAcceptAll INSTANCE = new PeopleAcceptAll();

    @Override
    public final boolean matches(@SuppressWarnings("unused") int position, @NotNull @SuppressWarnings("unused") PeopleEntity model) {
        return true;
    }
}
