/*
 * Immutable row model holding the today text that the camera row displays.
 */
package app.moments.ui.base;

public final class TodayItem {
    public final String today;

    public TodayItem(String today) {
        this.today = today;
    }

    public final String getToday() {
        return this.today;
    }
}
