/*
 * Immutable row model holding the date label text for a date row.
 */
package app.moments.ui.base;

public final class DateItem {
    public final String date;

    public DateItem(String date) {
        this.date = date;
    }

    public final String getDate() {
        return this.date;
    }
}
