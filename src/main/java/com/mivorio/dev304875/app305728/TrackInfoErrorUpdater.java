package com.mivorio.dev304875.app305728;

/**
 * This class populates all of the current track
 * information UI fields when the track information
 * cannot be extracted.
 */

final class TrackInfoErrorUpdater implements Runnable {
    final Radio44756 radio;
    final AudioItem item;

    TrackInfoErrorUpdater(Radio44756 activity, AudioItem audio) {
        radio = activity;
        item = audio;
    }

    /**
     * Shows the dialog with only the item's title and description; all other fields are blanked.
     * trackInfoTask is cleared before the fields are filled here.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;

        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
