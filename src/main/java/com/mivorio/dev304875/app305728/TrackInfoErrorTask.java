/*
 * Shows the track-info dialog for the error case with only the item's title and description: it
 * clears the loader state, blanks artist, album, year and Shoutcast details, swaps dialog 3 for
 * dialog 2 and logs an error event.
 */
package com.mivorio.dev304875.app305728;

final class TrackInfoErrorTask
    implements Runnable {

    final Radio44754 activity;
    final AudioItem item;

    TrackInfoErrorTask(Radio44754 radio, AudioItem audioitem)
    {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
