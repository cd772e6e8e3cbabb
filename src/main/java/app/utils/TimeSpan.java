/*
 * Splits a count of seconds into whole days, hours, minutes and seconds, either from a given total
 * or from the gap between a parsed yyyy-MM-dd HH:mm:ss string and the current clock.
 * formatTimestamp writes that same pattern, so its output can be fed back into fromDateString to
 * second precision. Results come back as a plain object with public fields. Exceptions are
 * swallowed, and any field not reached keeps its zero default.
 */
package app.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSpan {

    
    /**
     * Epoch milliseconds. Only fromDateString sets startTime and nowTime; fromSeconds leaves both
     * at zero.
     */
    public long startTime = 0L;
    public long nowTime = 0L;
    public long totalSeconds = 0L;
    public long days = 0L;
    public long hours = 0L;
    public long minutes = 0L;
    public long seconds = 0L;
    
    public TimeSpan() {
    }

    /**
     * Uses the default locale and time zone, and builds a new formatter on each call, so no
     * formatter instance is shared between callers.
     */
    public static String formatTimestamp(long timestampInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timestampInMillis));
    }

    
    public static TimeSpan fromSeconds(long seconds) {
        TimeSpan timeSpan = new TimeSpan();
        try {
            timeSpan.totalSeconds = seconds;
            long remainingSeconds = timeSpan.totalSeconds;
            // Example: 90061 gives 1 day, leaving 3661; then 1 hour, leaving 61; then 1 minute and
            // 1 second.
            timeSpan.days = remainingSeconds / 24 / 60 / 60;
            remainingSeconds %= 24 * 60 * 60;
            // A negative input leaves hours and minutes at zero. Because Java's % keeps the sign
            // of the dividend, seconds comes out negative, so -5 gives seconds -5.
            if (remainingSeconds > 0) {
                timeSpan.hours = remainingSeconds / 60 / 60;
                remainingSeconds %= 60 * 60;
            }
            if (remainingSeconds > 0) {
                timeSpan.minutes = remainingSeconds / 60;
            }
            timeSpan.seconds = remainingSeconds % 60;
            
            StringBuilder strDays = new StringBuilder();
            if (timeSpan.days > 0) {
                strDays.append(timeSpan.days).append("day");
            }
            StringBuilder strHours = new StringBuilder();
            if (timeSpan.hours > 0) {
                strHours.append(timeSpan.hours).append("hour");
            }
            StringBuilder strMinutes = new StringBuilder();
            if (timeSpan.minutes > 0) {
                strMinutes.append(timeSpan.minutes).append("minute");
            }
            
        } catch (Exception ignored) {
        }
        return timeSpan;
    }

    public static TimeSpan fromDateString(String startTimeString) {
        TimeSpan timeSpan = new TimeSpan();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // A null, empty or unparseable string returns an object with every field at zero,
            // including nowTime.
            if (!TextUtils.isEmpty(startTimeString)) {
                timeSpan.startTime = sdf.parse(startTimeString).getTime();
                timeSpan.nowTime = System.currentTimeMillis();
                // Milliseconds are truncated toward zero before Math.abs, so a start time in the
                // future yields the same positive span. A gap of 3725000 ms gives 3725 seconds,
                // which splits into 1 hour, 2 minutes and 5 seconds.
                timeSpan.totalSeconds = Math.abs((timeSpan.nowTime - timeSpan.startTime) / 1000);
                long remainingSeconds = timeSpan.totalSeconds;
                
                // Subtracting each unit's share gives the same result as the modulo steps in
                // fromSeconds, because totalSeconds is never negative here.
                if ((timeSpan.days = remainingSeconds / 24 / 60 / 60) > 0) {
                    remainingSeconds -= timeSpan.days * 24 * 60 * 60;
                }
                if (remainingSeconds > 0) {
                    timeSpan.hours = remainingSeconds / 60 / 60;
                    remainingSeconds -= timeSpan.hours * 60 * 60;
                }
                if (remainingSeconds > 0) {
                    timeSpan.minutes = remainingSeconds / 60;
                }
                timeSpan.seconds = remainingSeconds - timeSpan.minutes * 60;
                
                StringBuilder strDays = new StringBuilder();
                if (timeSpan.days > 0) {
                    strDays.append(timeSpan.days).append("day");
                }
                StringBuilder strHours = new StringBuilder();
                if (timeSpan.hours > 0) {
                    strHours.append(timeSpan.hours).append("hour");
                }
                StringBuilder strMinutes = new StringBuilder();
                if (timeSpan.minutes > 0) {
                    strMinutes.append(timeSpan.minutes).append("minute");
                }
    
            }
        } catch (Exception ignored) {
        }
        return timeSpan;
    }
}
