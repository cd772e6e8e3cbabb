/*
 * Item matcher for TodayItem rows that accepts every position and item, so any TodayItem
 * qualifies.
 */
package app.moments.ui.base;

import app.adapter.ItemMatcher;

public final class CameraAcceptFilter<MODEL> implements ItemMatcher<TodayItem> {
    public static final CameraAcceptFilter INSTANCE = new CameraAcceptFilter();

    @Override
    public final boolean matches(int position, TodayItem item) {
        return true;
    }
}
