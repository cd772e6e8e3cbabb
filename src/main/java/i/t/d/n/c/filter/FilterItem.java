/*
 * Immutable row model holding the filter name shown by MomentFilterHolder.
 */
package i.t.d.n.c.filter;

public final class FilterItem {
    public final String name;

    public FilterItem(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
