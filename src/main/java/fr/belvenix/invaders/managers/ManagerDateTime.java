/*
 * Turns times into display text. getDateFormatted renders an epoch timestamp as a date and clock
 * time, using a 24-hour pattern when the device language read at class load is French and a
 * 12-hour one otherwise. getFormattedString splits a duration in milliseconds into years, months,
 * days, hours, minutes and seconds. It joins each number to a localized unit label, starting from
 * the largest non-zero unit. The two methods share only the cached language.
 */
package fr.belvenix.invaders.managers;

import android.content.Context;
import android.text.format.DateFormat;

import fr.belvenix.invaders.R;

import java.util.Date;
import java.util.Locale;

public class ManagerDateTime {

    /**
     * Selects between the full unit labels (LONG_DATE) and the short ones (SHORT_DATE) in
     * getFormattedString.
     */
    public enum dateFormat {
        SHORT_DATE,
        LONG_DATE
    }

    /**
     * Read once when the class loads, so a language change made while the process runs is not seen
     * until it restarts.
     */
    private static String language = Locale.getDefault().getLanguage().toUpperCase();

    public static String getDateFormatted(Long timestamp) {
        Long newTimestamp = timestamp;
        String sDate;

        // Values of ten digits or fewer are taken as seconds and scaled to milliseconds:
        // 1500000000 becomes 1500000000000, while a 13-digit millisecond value passes through
        // unchanged.
        if (Long.toString(newTimestamp).length() <= 10)
            newTimestamp *= 1000;

        if(language.equals("FR")) {
            // The quoted h prints a literal letter, so the time part reads like 14h05.
            sDate = DateFormat.format("d MMMM yyyy - HH'h'mm", new Date(newTimestamp)).toString();
        } else {
            sDate = DateFormat.format("d MMMM yyyy hh:mm aa", new Date(newTimestamp)).toString();
        }
        return sDate;
    }

    /**
     * The milliseconds argument must not be null, since it is unboxed on the first line.
     */
    public static String getFormattedString(Long milliseconds, Context context,  dateFormat format) {
        long remainder = milliseconds;

        // A year counts as 360 days and a month as 30 days. For example, 40 days (3456000000 ms)
        // gives 0 years, then 1 month with 864000000 ms left, which is 10 days.
        long yearLong = remainder / 31104000000L;
        remainder = remainder % 31104000000L;
        long monthLong = remainder / 2592000000L;
        remainder = remainder % 2592000000L;
        long dayLong = remainder / 86400000;
        remainder = remainder % 86400000;
        long hourLong = remainder / 3600000;
        remainder = remainder % 3600000;
        long minuteLong = remainder / 60000;
        remainder = remainder % 60000;
        // Any milliseconds below a whole second are dropped.
        long secondLong = remainder / 1000;

        // The first non-zero unit decides where the text starts; every smaller unit follows, even
        // when it is zero.
        if(yearLong >= 1) {
            if(format == dateFormat.LONG_DATE)
                return yearLong+context.getString(R.string.date_year) +monthLong+context.getString(R.string.date_month) +dayLong+context.getString(R.string.date_day) +hourLong+context.getString(R.string.date_hours) +minuteLong+context.getString(R.string.date_minutes) +secondLong+context.getString(R.string.date_seconds);
            else
                return yearLong+context.getString(R.string.date_year_short) +monthLong+context.getString(R.string.date_month_short) +dayLong+context.getString(R.string.date_day_short) +hourLong+context.getString(R.string.date_hours_short) +minuteLong+context.getString(R.string.date_minutes_short) +secondLong+context.getString(R.string.date_seconds_short);
        } else if(monthLong >= 1) {
            if(format == dateFormat.LONG_DATE)
                return monthLong+context.getString(R.string.date_month) +dayLong+context.getString(R.string.date_day) +hourLong+context.getString(R.string.date_hours) +minuteLong+context.getString(R.string.date_minutes) +secondLong+context.getString(R.string.date_seconds);
            else
                return monthLong+context.getString(R.string.date_month_short) +dayLong+context.getString(R.string.date_day_short) +hourLong+context.getString(R.string.date_hours_short) +minuteLong+context.getString(R.string.date_minutes_short) +secondLong+context.getString(R.string.date_seconds_short);
        } else if(dayLong >= 1){
            if(format == dateFormat.LONG_DATE)
                return dayLong+context.getString(R.string.date_day) +hourLong+context.getString(R.string.date_hours) +minuteLong+context.getString(R.string.date_minutes) +secondLong+context.getString(R.string.date_seconds);
            else
                return dayLong+context.getString(R.string.date_day_short) +hourLong+context.getString(R.string.date_hours_short) +minuteLong+context.getString(R.string.date_minutes_short) +secondLong+context.getString(R.string.date_seconds_short);
        } else if(hourLong >= 1) {
            if(format == dateFormat.LONG_DATE)
                return hourLong+context.getString(R.string.date_hours) +minuteLong+context.getString(R.string.date_minutes) +secondLong+context.getString(R.string.date_seconds);
            else {
                // Only the short hour and minute forms leave out a zero seconds part. For example,
                // 3720000 ms is 1 hour, 2 minutes and 0 seconds, so the text ends after the
                // minutes.
                if(secondLong <= 0)
                    return hourLong+context.getString(R.string.date_hours_short) +minuteLong+context.getString(R.string.date_minutes_short);
                else
                    return hourLong+context.getString(R.string.date_hours_short) +minuteLong+context.getString(R.string.date_minutes_short) +secondLong+context.getString(R.string.date_seconds_short);
            }
        } else if(minuteLong >= 1) {
            if(format == dateFormat.LONG_DATE)
                return minuteLong+context.getString(R.string.date_minutes) +secondLong+context.getString(R.string.date_seconds);
            else {
                if (secondLong <= 0)
                    return minuteLong + context.getString(R.string.date_minutes_short);
                else
                    return minuteLong + context.getString(R.string.date_minutes_short) + secondLong + context.getString(R.string.date_seconds_short);
            }
        } else {
            // Anything under a minute lands here, including 0 and any negative input, so only the
            // seconds are shown.
            if(format == dateFormat.LONG_DATE)
                return secondLong+context.getString(R.string.date_seconds);
            else
                return secondLong+context.getString(R.string.date_seconds_short);
        }

    }

}
