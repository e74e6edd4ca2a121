package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for lists. A null date (an item without a creation time) is neither today nor
 * yesterday and gives empty text.
 */
public class DateUtil {

    public static boolean isToday(Date date) {
        return date != null && isSameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar yesterday = Calendar.getInstance();
        // DAY_OF_YEAR rolls across years: on January 1 this is December 31 of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Year and day of year must both match, so the same day number in another year is not the
        // same day.
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The date in the medium style of the current locale, e.g. "May 1, 2024".
     */
    public static String getLocalizedDate(Date date) {
        if (date == null) {
            return "";
        }
        // Uses the default locale and time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Relative text such as "5 minutes ago" or "2 days ago"; under a minute reads "0 minutes ago".
     */
    public static String getTimeAgo(Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // Future dates are clamped to now, so a time ahead of the device clock reads "0 minutes
        // ago" and not as a future time.
        return DateUtils.getRelativeTimeSpanString(Math.min(date.getTime(), now), now,
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A track length as m:ss, e.g. 185 gives "3:05".
     */
    public static String secondsToMusicFormat(int seconds) {
        // Minutes are not folded into hours: 3725 gives "62:05".
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    /**
     * The start of the day that is dayOffset days from today (negative for past days).
     */
    public static Date computeDateByDay(int dayOffset) {
        Calendar c = Calendar.getInstance();
        // The offset is applied before truncating to midnight, and it rolls across months and
        // years.
        c.add(Calendar.DAY_OF_YEAR, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
