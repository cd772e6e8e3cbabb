/*
 * Item matcher for YearItem rows that accepts every position and item, so any YearItem qualifies.
 */
package app.moments.ui.base;

import app.adapter.ItemMatcher;

public final class YearAcceptFilter<MODEL> implements ItemMatcher<YearItem> {
    public static final YearAcceptFilter INSTANCE = new YearAcceptFilter();

    @Override
    public final boolean matches(int position, YearItem item) {
        return true;
    }
}
