/*
 * Turns second counts into display strings: a clock-style h:mm:ss or mm:ss form, a rounded minute
 * count, and phrases built from localized unit strings fetched from StringsManager.
 */
package com.fenvitor.player.library.ui.utils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Utility to give different formats for time
 */

public class TimeUtil {
    private static final int SECONDS = 1;
    private static final int MINUTES = 60;
    private static final int HOURS = 60 * 60;


    /**
     * Always formats with withHours true, so an hour count below ten gets a leading zero.
     */
    public static String formatTime(long seconds) {
        return formatTime(seconds, true);
    }

    /**
     * The sign is taken first and the rest works on the absolute value. For example, 3725 splits
     * into 1 hour, 2 minutes and 5 seconds, giving "01:02:05". Likewise, 125 gives "02:05" with no
     * hour field, -65 gives "-01:05" and 36000 gives "10:00:00".
     */
    private static String formatTime(long seconds, boolean withHours) {
        String sign = (seconds < 0 ? "-" : "");
        StringBuilder time = new StringBuilder(sign);
        seconds = Math.abs(seconds);
        long hours = (seconds) / (HOURS);
        seconds = (seconds) - (hours * HOURS);
        long minutes = (seconds) / (MINUTES);
        seconds = (seconds) - (minutes * MINUTES);
        if (hours >= 1) {
            time.append((hours < 10 && withHours) ? ("0" + hours) : hours).append(":");
        }
        // Only with withHours false and no hours are minutes written unpadded, as in "2:05";
        // seconds below ten are always padded.
        time.append((hours <= 0 && !withHours) || minutes >= 10 ? minutes : ("0" + minutes)).append(":").append((seconds < 10) ? ("0" + seconds) : seconds);
        return time.toString();
    }

    /**
     * Rounds to the nearest minute, with exactly 30 seconds rounding up: 89 gives "1m" and 90
     * gives "2m".
     */
    public static String formatTimeInMinutes(long seconds) {
        long inMinutes = seconds/MINUTES;
        StringBuilder sb = new StringBuilder();
        if(seconds%MINUTES > 29){
            inMinutes++;
        }
        sb.append(inMinutes).append("m");
        return sb.toString();
    }

    /**
     * Splits the value into whole groups of 60, labelled with the hour strings, and a remainder
     * labelled with the minute strings. For example, 125 gives "2", the plural hour string, "5"
     * and the plural minute string, separated by spaces. The group part is omitted when zero, and
     * a count of 0 or 1 takes the singular form.
     */
    public static String formatRewardTime(long seconds){
        long inHours = seconds / MINUTES;
        long minutes = seconds - inHours * MINUTES;
        StringBuffer sb = new StringBuffer();
        if(inHours>0){
            sb.append(inHours);
            sb.append(" ");
            if(inHours>1) {
                sb.append(StringsManager.getInstance().getString(R.string.an_hours));
            } else {
                sb.append(StringsManager.getInstance().getString(R.string.an_hour));
            }
            sb.append(" ");
        }
        sb.append(minutes);
        sb.append(" ");
        if(minutes>1) {
            sb.append(StringsManager.getInstance().getString(R.string.an_minutes));
        } else {
            sb.append(StringsManager.getInstance().getString(R.string.an_minute));
        }
        return sb.toString();
    }

    /**
     * Joins only the nonzero hour, minute and second parts, each ending with a space. So 3725
     * yields three parts, 60 yields only the minute part, and zero or any negative input yields an
     * empty string.
     */
    public static String formatTimeSimplified(long seconds){
        StringBuffer sb = new StringBuffer();
        String strH = extractLocalizedHours(seconds);
        if(strH != null){
            sb.append(strH);
        }
        String strM = extractLocalizedMin(seconds);
        if(strM != null){
            sb.append(strM);
        }
        String strS = extractLocalizedSec(seconds);
        if(strS != null){
            sb.append(strS);
        }
        return sb.toString();
    }

    /**
     * The number and unit string are joined with no space between them; the trailing space
     * separates this part from the next.
     */
    private static String localizedStringByCode(long nr, int stringId) {
        StringBuilder sb = new StringBuilder();
        sb.append(nr);
        sb.append(StringsManager.getInstance().getString(stringId));
        sb.append(" ");
        return sb.toString();
    }

    private static String extractLocalizedHours(long seconds) {
        long inHours;
        inHours = seconds / HOURS;
        if (inHours > 0) {
            return localizedStringByCode(inHours, inHours == 1 ? R.string.an_hour_short : R.string.an_hours_short);
        }
        return null;
    }

    private static String extractLocalizedMin(long seconds) {
        // Taking the remainder by an hour first keeps minutes from counting whole hours, so 3725
        // gives 2 rather than 62.
        long secondsInHour = seconds % HOURS;
        long inMin = secondsInHour/ MINUTES;
        if(inMin>0){
            return localizedStringByCode(inMin, inMin == 1 ? R.string.an_minute_short : R.string.an_minutes_short);
        }
        return null;
    }

    private static String extractLocalizedSec(long seconds) {
        long inSec = seconds % MINUTES;
        if(inSec>0){
            return localizedStringByCode(inSec, inSec == 1 ? R.string.an_second_short : R
                    .string.an_seconds_short);
        }
        return null;
    }
}
