package com.mivorio.dev304875.app305728;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file, by path or by http URL, and hands them to the listener; null when
 * they cannot be read.
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata> implements Cancellable {
    private final MediaMetadataListener listener;

    FileInfoTask(MediaMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return new TrackMetadata(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        listener.onTrackMetadata(metadata);
    }
}
