/*
 * Static helpers for one HTTP fetch. openConnection sets timeouts and optional headers,
 * hasUnacceptableType checks the reply's media type, and download streams the body into a file.
 * During download, a DownloadTask receives progress and can stop the transfer. download
 * disconnects the connection when it ends.
 */
package com.mivorio.dev304875.app305728;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL over HTTP into a file.
 */
final class HttpDownloader {
    /**
     * Timeouts are in milliseconds. A null accept or userAgent leaves that header unset. Nothing
     * is sent until the connection is first used.
     */
    static HttpURLConnection openConnection(String uri, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null)
            connection.setRequestProperty("Accept", accept);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    /**
     * True when the answer's content type (parameters aside) is one of the given types.
     */
    static boolean hasUnacceptableType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        // A reply without a content type is never rejected.
        if (type == null)
            return false;
        int semicolon = type.indexOf(';');
        // Example: "Audio/MPEG; charset=x" is cut to "audio/mpeg" before the lookup, so the
        // collection must hold lowercase types.
        return types.contains((semicolon < 0 ? type : type.substring(0, semicolon)).trim().toLowerCase());
    }

    /**
     * Writes the answer's body into the file, reporting progress every 64 KB. A cancelled or failed
     * download leaves no file behind.
     */
    static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        // -1 when the server sends no length; that value is passed on unchanged to progress.
        long total = connection.getContentLength();
        long read = 0;
        long reported = 0;
        boolean done = false;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The cancel flag is checked before each read, so a cancel stops the transfer within
            // one 8 KB buffer. read returns -1 at end of stream, which ends the loop.
            while (!task.cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                read += n;
                // Example: with full 8192-byte reads, read reaches 65536 on the eighth read, so
                // progress fires every eight buffers. Bytes read after the last report are not
                // reported.
                if (read - reported >= 65536) {
                    task.progress(read, total);
                    reported = read;
                }
            }
            // Set only after the loop finishes, so an exception or a cancel leaves done false.
            done = !task.cancelled;
        } finally {
            out.close();
            in.close();
            connection.disconnect();
            // Runs after the stream is closed and removes the partial file after any failure or
            // cancel.
            if (!done)
                file.delete();
        }
    }
}
