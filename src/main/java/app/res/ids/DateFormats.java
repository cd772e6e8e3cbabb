/*
 * Formats dates for display. format builds a new SimpleDateFormat on every call because that class
 * keeps mutable state, so no shared instance is kept. formatDateTime always shows the full date
 * with the time, while formatDate leaves out the parts that match today. Both follow the device's
 * 12- or 24-hour setting.
 */
package app.res.ids;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts of lists and messages.
 */
public final class DateFormats {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * DATE_FORMAT without the year.
     */
    public static final String timeFormat = "MM-dd HH:mm";

    private DateFormats() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Gives exactly the same output as format.
     */
    public static String formatToString(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * Date and time in the locale's medium form, with the clock style the device uses.
     */
    public static String formatDateTime(Context context, Locale locale, long millis) {
        // A 24-hour device gives "14:05"; in English, a 12-hour device gives "02:05 PM" for the
        // same moment.
        String time = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        // getBestDateTimePattern orders the year, month and day the way the locale expects, and
        // the time is then appended.
        String pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd") + " " + time;
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }

    /**
     * A message time: the clock time today, the month and day this year, else the full date.
     */
    public static String formatDate(Context context, Locale locale, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String time = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        String pattern;
        // The year is compared first because DAY_OF_YEAR repeats every year: day 40 of last year
        // would otherwise pass for today.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd") + " " + time;
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = DateFormat.getBestDateTimePattern(locale, "MMMd") + " " + time;
        } else {
            pattern = time;
        }
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
