/*
 * Fills the activity's track-info fields from media metadata, then swaps dialog 3 for dialog 2 and
 * logs an analytics event. Title and description always come from the audio item; artist, album
 * and year come from the metadata, or are blank when it is null. Shoutcast details are always
 * blank here.
 */
package com.mivorio.dev304875.app305728;

final class MediaMetadataCallback
implements MediaMetadataListener
{
  final Radio44754 activity;
  final AudioItem item;

  MediaMetadataCallback(Radio44754 radio, AudioItem audioItem)
  {
    this.activity = radio;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackMetadata(TrackMetadata metadata)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.activity.trackInfoArtist = metadata.getArtist();
      this.activity.trackInfoAlbum = metadata.getAlbum();
      this.activity.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoLoader = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
