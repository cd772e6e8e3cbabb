/*
 * Formats Unix timestamps and durations for display. Timestamps arrive in seconds and become
 * calendars in the default time zone. A duration is reduced to its single largest whole unit, and
 * every unit name except the day comes from string resources.
 */
package app.utils;

import com.dorvolor.im.R;

import com.blankj.utilcode.util.StringUtils;

import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class TimeUtils {
    public static final TimeUtils instance = new TimeUtils();

    public final Calendar getCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
        // The input is in seconds, while Calendar takes milliseconds.
        calendar.setTimeInMillis(timestamp * (long)1000);
        return calendar;
    }

    public final String formatMonthDay(long timestamp) {
        Calendar calendar = this.getCalendar(timestamp);
        StringBuilder builder = new StringBuilder();
        // Field 2 is Calendar.MONTH and style 2 is Calendar.LONG, so this appends the full month
        // name in the default locale and then two spaces; field 5 is DAY_OF_MONTH.
        builder = builder.append(calendar.getDisplayName(2, 2, Locale.getDefault())).append("  ");
        String result = builder.append(calendar.get(5)).toString();
        return result;
    }



    public final String formatDuration(long second) {
        // Hours are whole hours of the total, and minutes and seconds come from the remainder. For
        // example, 3725 gives hour 1, minute 2 and last 5, and only the hour part is printed.
        long hour = second / (long)3600;
        long last = second - hour * (long)3600;
        long minute = last / (long)60;
        last -= minute * (long)60;
        StringBuffer sb = new StringBuffer();
        long day = second / (long)86400;
        if (day > 0L) {
            sb.append(day + " day");
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        } else if (hour > 0L) {
            sb.append(String.valueOf(hour) + " " + StringUtils.getString(R.string.string_hour));
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        } else if (minute > 0L) {
            // The minute and second texts begin with a space, unlike hour and day; 125 gives " 2 "
            // followed by the minute string.
            sb.append(" " + String.valueOf(minute) + " " + StringUtils.getString(R.string.string_minute));
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        } else if (last > 0L) {
            sb.append(" " + String.valueOf(last) + " " + StringUtils.getString(R.string.string_seconds));
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        } else {
            // Zero seconds is printed as one second, not as an empty text.
            if (last == 0L) {
                sb.append("1 " + StringUtils.getString(R.string.string_seconds));
            }

            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        }
    }
}
