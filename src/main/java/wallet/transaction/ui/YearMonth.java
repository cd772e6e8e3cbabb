/*
 * Immutable pair of year and month strings, both set only in the constructor; DateViewHolder shows
 * them as its header text.
 */
package wallet.transaction.ui;

public final class YearMonth {
    public final String month;
    public final String year;

    public YearMonth(String year, String month) {
        this.year = year;
        this.month = month;
    }

    public final String getMonth() {
        return this.month;
    }

    public final String getYear() {
        return this.year;
    }
}
