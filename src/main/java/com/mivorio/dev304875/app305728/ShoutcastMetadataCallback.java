/*
 * Builds the track-info text from Shoutcast stream metadata, then removes dialog 3, shows dialog 2
 * and logs an analytics event. With usable metadata, the song title is appended to the title after
 * a blank line and a status block of online state, listeners and bitrate is built; otherwise only
 * the item title is used. Artist, album and year are always cleared.
 */
package com.mivorio.dev304875.app305728;

final class ShoutcastMetadataCallback
implements MetadataCallback
{
  final Radio44754 activity;
  final AudioItem item;

  ShoutcastMetadataCallback(Radio44754 radio, AudioItem audioItem)
  {
    this.activity = radio;
    this.item = audioItem;
  }
  
  @Override
  public final void onShoutcastMetadata(ShoutcastMetadata metadata)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoItem = null;
    // Metadata that is the same object empty() returns is handled like null.
    if ((metadata != null) && (metadata != ShoutcastMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
      {
        // For example, item title Jazz and song Blue give Jazz, a blank line, then Blue.
        this.activity.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
      }
      else
      {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      String status;
      // Any nonzero stream status counts as online.
      if (metadata.getStreamStatus() != 0)
      {
        status = this.activity.getString(R.string.metadata_status_online);
      }
      else
      {
        status = this.activity.getString(R.string.metadata_status_offline);
      }
      String currentListeners = this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
      String peakListeners = this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
      String maxListeners = this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
      String bitrate = this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
      // The five status lines are joined with the platform line separator.
      this.activity.trackInfoShoutcast = (status + lineSeparator + currentListeners + lineSeparator + peakListeners + lineSeparator + maxListeners + lineSeparator + bitrate);
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoLoader = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
