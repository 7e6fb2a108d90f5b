package com.mivorio.dev304875.app305728;

/**
 * This class uses values from the AudioItem and, if received,
 * SHOUTcast metadata to populate the current track information
 * when an asynchronous call returns.
 */

final class LiveMetadataCallback implements MetadataCallback {
    final Radio44756 radio;
    final AudioItem item;

    LiveMetadataCallback(Radio44756 activity, AudioItem audio) {
        radio = activity;
        item = audio;
    }

    /**
     * Closes the wait dialog first, then fills every track info field before the views are updated
     * and the dialog is shown.
     */
    @Override
    public final void onShoutcastMetadata(ShoutcastMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        // Compared by reference, so only the shared empty instance counts as no metadata.
        if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
            // we have SHOUTcast metadata to display, populate the full values here
            final String NEWLINE = System.getProperty("line.separator");

            // getSongTitle must not return null. A song title goes below the item title after a
            // blank line; without one, the item title stands alone.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (item.getTitle() + NEWLINE + NEWLINE + metadata.getSongTitle());
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder info = new StringBuilder();
            // Any status other than 0 is shown as online.
            boolean active = (metadata.getStreamStatus() != 0);
            info.append(active ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            info.append(NEWLINE);
            info.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            info.append(NEWLINE);
            info.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            info.append(NEWLINE);
            info.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            info.append(NEWLINE);
            info.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

            radio.trackInfoShoutcast = info.toString();
        } else {
            // minimal display, filling in the values we know now
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Cleared in both branches so no value from an earlier track remains.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // The flag is set before the dialog is shown; preparing it fills the views.
        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
