package com.mivorio.dev304875.app305728;

/**
 * One running download of FileDownloader: HttpDownloader stops once cancelled is set and reports
 * its progress through it.
 */
final class DownloadTask {
    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void progress(long bytesRead, long bytesTotal) {
        downloader.broadcastProgress(uri, bytesRead, bytesTotal);
    }
}
