package com.mivorio.dev304875.app305728;

/**
 * Shows the track info dialog with only the item title and description after metadata loading
 * failed. The other fields are cleared so no earlier track's values show.
 */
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
        Radio44754.access$4200(activity);
        Radio44754.access$5000(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Radio44754.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
