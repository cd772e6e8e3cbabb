/*
 * Immutable row model carrying the limit text that MomentLimitHolder writes into its text view.
 */
package app.moments.ui.base;

public final class LimitItem {
    public final String limit;

    public LimitItem(String momentLimit) {
        this.limit = momentLimit;
    }

    public final String getLimit() {
        return this.limit;
    }
}
