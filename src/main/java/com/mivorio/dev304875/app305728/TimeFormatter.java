package com.mivorio.dev304875.app305728;

/**
 * Formats elapsed seconds as "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {

    static String format(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
        }
        return minutes + ":" + (secs < 10 ? "0" : "") + secs;
    }
}
