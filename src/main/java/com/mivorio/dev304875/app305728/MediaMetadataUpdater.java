package com.mivorio.dev304875.app305728;

/**
 * This class uses the values of a TrackMetadata, when an
 * asynchronous call returns, to populate the current
 * track information.
 */

final class MediaMetadataUpdater implements MediaMetadataListener {
    final Radio44756 radio;
    final AudioItem item;

    MediaMetadataUpdater(Radio44756 activity, AudioItem audio) {
        radio = activity;
        item = audio;
    }

    /**
     * Closes the wait dialog, fills every track info field and shows the dialog; null metadata
     * leaves artist, album and year blank.
     */
    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // This path has no SHOUTcast statistics, so the field is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The flag is set before the dialog is shown; preparing it fills the views.
        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
