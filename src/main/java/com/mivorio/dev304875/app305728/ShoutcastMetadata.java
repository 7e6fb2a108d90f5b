package com.mivorio.dev304875.app305728;

import android.text.Html;

/**
 * The figures of a SHOUTcast status page (/7.html), one line
 * "current,status,peak,max,unique,bitrate,song"; the song may hold commas.
 */
final class ShoutcastMetadata {
    private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(new String[] {"0", "0", "0", "0", "0", "0", ""});

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private ShoutcastMetadata(String[] fields) {
        currentListeners = Integer.parseInt(fields[0].trim());
        streamStatus = Integer.parseInt(fields[1].trim());
        peakListeners = Integer.parseInt(fields[2].trim());
        maxListeners = Integer.parseInt(fields[3].trim());
        uniqueListeners = Integer.parseInt(fields[4].trim());
        bitrate = Integer.parseInt(fields[5].trim());
        songTitle = fields[6].trim();
    }

    static ShoutcastMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads the status line from the page, with or without its html tags; a page that is not
     * one gives empty().
     */
    static ShoutcastMetadata parse(String page) {
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        try {
            return fields.length == 7 ? new ShoutcastMetadata(fields) : EMPTY;
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    String getSongTitle() {
        return songTitle;
    }

    int getStreamStatus() {
        return streamStatus;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
