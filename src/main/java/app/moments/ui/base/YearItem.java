/*
 * Immutable row model holding the year label text for a year row.
 */
package app.moments.ui.base;

public final class YearItem {
    public final String year;

    public YearItem(String year) {
        this.year = year;
    }

    public final String getYear() {
        return this.year;
    }
}
