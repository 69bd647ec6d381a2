/*
 * Converts millisecond and second counts into clock-style strings, and instants into
 * locale-formatted dates. The duration formatters split the total by integer division and
 * remainder, so hours are never wrapped at 24 and grow past two digits as needed. The date
 * formatters build a new formatter on each call from the default locale.
 */
package ixlevel.utils.datetime;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static final long NANO_SECONDS_IN_MILLI_SECONDS = 1000000;

    private final static String DATE_TIME_FORMAT_ONE = "yyMMdd_HHmmss";

    public static String formatMSTimeToHHMMSSMS(long msTime) {
        // Example: 3723456 ms gives rem 456 and 3723 seconds, hence hh 1, mm 2, ss 3 and
        // "01:02:03:456".
        int rem = (int) (msTime % DateUtils.SECOND_IN_MILLIS);

        int seconds = (int) (msTime / DateUtils.SECOND_IN_MILLIS);

        int hh = seconds / 3600;
        int mm = (seconds % 3600) / 60;
        int ss = seconds % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d:%03d", hh, mm, ss, rem);
    }

    /**
     * Example: 3661 seconds gives 1 hour, 1 minute and 1 second, "01:01:01"; 90000 seconds gives
     * "25:00:00".
     */
    public static String formatTimeToHHMMSS(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int minutes = (timeInSeconds % 3600) / 60;
        int seconds = timeInSeconds % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Formats a number of seconds as HH:MM:SS using the given locale.
     */
    public static String formatTimeToHHMMSS(Locale locale, int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int minutes = (timeInSeconds % 3600) / 60;
        int seconds = timeInSeconds % 60;

        return String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds);
    }

	/**
	 * Builds a timestamp from the current device time: two-digit year, month and day, an
	 * underscore, then 24-hour hours, minutes and seconds.
	 */
	public static String getCurrentTimeStringForFileName() {
		Calendar c = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT_ONE, Locale.getDefault());
		return df.format(c.getTime());
	}

    /**
     * Sets the caller's calendar to the given instant as a side effect, so the passed object keeps
     * that time afterwards.
     */
    public static String getDate(Calendar calendar, long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        return SimpleDateFormat.getDateInstance().format(calendar.getTime());
    }

    public static String getDateTime(long timeInMillis) {
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Example: 2 days converts to 172800000 ms.
     */
    public static long getMillisecondsInDays(int days) {
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    public static long getMillisecondsInHours(int hours) {
        return TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
    }

    public static String getTimeDuration(long timeInMillis) {
        // Same split as formatTimeToHHMMSS but starting from milliseconds; the leftover
        // milliseconds are dropped, so 1999 ms shows as "00:00:01".
        int seconds = (int) (timeInMillis / DateUtils.SECOND_IN_MILLIS);

        int ss = seconds % 60;
        int totalMM = seconds / 60;
        int mm = totalMM % 60;
        int hh = totalMM / 60;

        //xxx: use locale instead of default locale
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm, ss);
    }

    public static String getTimeDurationWithMillis(long timeInMS) {
        // Like getTimeDuration, with the milliseconds added after a space: 61005 ms gives
        // "00:01:01 005".
        int ms = (int) (timeInMS % DateUtils.SECOND_IN_MILLIS);

        int seconds = (int) (timeInMS / DateUtils.SECOND_IN_MILLIS);

        int ss = seconds % 60;
        int totalMM = seconds / 60;
        int mm = totalMM % 60;
        int hh = totalMM / 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d %03d", hh, mm, ss, ms);
    }
}
