/*
 * Fetches a SHOUTcast status page on the AsyncTask background thread and hands the parsed figures
 * to the callback on the main thread. The page URL keeps the stream's scheme, host and port but
 * replaces its path with /7.html. A non-200 answer or an I/O error gives
 * ShoutcastMetadata.empty(), so onPostExecute always receives a non-null value.
 */
package com.mivorio.dev304875.app305728;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page (/7.html) of the host of a stream URL and hands its figures to the
 * callback; empty() when the page cannot be had.
 */
final class StreamInfoTask extends AsyncTask<String, Void, ShoutcastMetadata> implements Cancellable {
    private final MetadataCallback callback;

    StreamInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ShoutcastMetadata doInBackground(String... uris) {
        try {
            // Only the first argument is used; a malformed URL throws MalformedURLException, which
            // is an IOException, so it also gives empty().
            URL stream = new URL(uris[0]);
            // SHOUTcast servers answer the status page to browsers only.
            HttpURLConnection connection = HttpDownloader.openConnection(new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").toString(),
                    null, "Mozilla/5.0", 15000, 15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ShoutcastMetadata.empty();
                }
                InputStream in = connection.getInputStream();
                // Decoded as UTF-8 whatever the response declares, and read in 1024-char chunks
                // until end of stream.
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuilder page = new StringBuilder();
                char[] buffer = new char[1024];
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    page.append(buffer, 0, n);
                }
                reader.close();
                return ShoutcastMetadata.parse(page.toString());
            } finally {
                // disconnect runs on every path, including the early empty() return.
                connection.disconnect();
            }
        } catch (IOException e) {
            return ShoutcastMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(ShoutcastMetadata metadata) {
        callback.onShoutcastMetadata(metadata);
    }
}
