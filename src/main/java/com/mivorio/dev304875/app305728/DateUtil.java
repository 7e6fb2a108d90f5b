package com.mivorio.dev304875.app305728;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads the dates feeds carry (RFC 822 and ISO 8601) and formats them for display.
 */
final class DateUtil {
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX"
    };

    /** The date, or null when no pattern reads it. */
    static Date parseDate(String text) {
        for (int i = 0; i < PATTERNS.length; i++) {
            try {
                return DateFormatCache.get(PATTERNS[i], false).parse(text);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /** The time alone for a date on the day of now, else the day and the time; in UTC, as DateFormatCache formats. */
    static String formatDate(Date date, Date now) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTime(date);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.setTime(now);
        boolean sameDay = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return DateFormatCache.get(sameDay ? "HH:mm" : "d MMM yyyy, HH:mm", true).format(date);
    }
}
