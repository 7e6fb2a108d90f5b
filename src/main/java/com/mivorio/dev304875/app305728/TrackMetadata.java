package com.mivorio.dev304875.app305728;

import android.media.MediaMetadataRetriever;

/**
 * The artist, album and year tags of a track; a missing tag is null.
 */
final class TrackMetadata {
    private final String artist;
    private final String album;
    private final String year;

    TrackMetadata(MediaMetadataRetriever retriever) {
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
