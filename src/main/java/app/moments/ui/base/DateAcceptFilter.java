/*
 * Item matcher for DateItem rows that accepts every position and item, so any DateItem qualifies.
 */
package app.moments.ui.base;

import app.adapter.ItemMatcher;

public final class DateAcceptFilter<MODEL> implements ItemMatcher<DateItem> {
    public static final DateAcceptFilter INSTANCE = new DateAcceptFilter();

    @Override
    public final boolean matches(int position, DateItem item) {
        return true;
    }
}
