package com.mivorio.dev304875.app305728;

/**
 * Receives the tags of an asset or a file; null when they could not be read.
 */
interface MediaMetadataListener {

    void onTrackMetadata(TrackMetadata metadata);
}
