/*
 * Matcher that accepts every TopicEntity at any position; TopicMomentsBinder returns it for its
 * topic rows.
 */
package i.t.d.n.c.topic;

import com.dorvolor.api.entity.moments.TopicEntity;

import app.adapter.ItemMatcher;

public final class AcceptAllFilter<MODEL> implements ItemMatcher<TopicEntity> {
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    @Override
    public final boolean matches(int position, TopicEntity item) {
        return true;
    }
}
