/*
 * Downloads one HTTP resource per queued intent into a local file and reports each stage as a
 * broadcast keyed by the source URI. onHandleIntent runs on the IntentService worker thread: it
 * reads the extras, calls downloadFile, then sends a cancelled or downloaded broadcast.
 * downloadFile itself sends the downloading and error broadcasts. Cancellation arrives through
 * onStartCommand or onDestroy on another thread, which set the volatile cancelled flag and the
 * current DownloadTask's own flag. The transfer reads the task's flag, and onHandleIntent checks
 * this service's flag once the download returns.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
  
  /**
   * Written on the worker thread and read in onStartCommand to decide whether a cancel request
   * targets the running download; volatile so that read sees the latest URI.
   */
  private volatile String currentUri;
  /**
   * Reset at the start of each handled intent. Checked after downloadFile returns, so a cancelled
   * transfer is reported as cancelled rather than downloaded.
   */
  private volatile boolean cancelled;
  
  /**
   * Replaced for every download and handed to HttpDownloader.download; cancel paths set its
   * cancelled field alongside this service's flag.
   */
  DownloadTask downloadTask;
  
  public FileDownloader() {
    super("FileDownloader");
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    // A cancel intent has already been acted on in onStartCommand, but super.onStartCommand still
    // queues it, so it is dropped here.
    if ("com.mivorio.dev304875.app305728.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
    cancelled = false;
    currentUri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
    final String toPath0 = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.TO_PATH");
    final String acceptHeader = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.ACCEPT_HEADER");
    final ArrayList<String> unacceptableMimeTypes =
        intent.getStringArrayListExtra("com.mivorio.dev304875.app305728.extra.UNACCEPTABLE_MIME_TYPES");
    // When the extra is absent, an existing target file is overwritten.
    final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.OVERWRITE", true);
    
    // The error broadcast may carry a null URI when the source extra was missing.
    if (currentUri == null || toPath0 == null) {
      broadcastError(currentUri, getString(R.string.error_invalid_parameters));
      return;
    }
    
    // A null result means downloadFile has already broadcast an error, so nothing more is sent.
    // The cancelled check comes first, so a cancelled transfer never reports DOWNLOADED.
    final File file = downloadFile(currentUri, toPath0, acceptHeader, unacceptableMimeTypes, overwrite);
    if (cancelled) {
      broadcastCancelled(currentUri);
    } else if (file != null) {
      boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
      
      broadcastDownloaded(currentUri, file.getAbsolutePath(), autoPlay);
    }
  }
  
  private File downloadFile(final String uri, final String toPath, final String acceptHeader,
      final Collection<String> unacceptableTypes, final boolean overwrite) {
    if (uri == null || toPath == null) return null;
    
    File file = new File(toPath);
    if (file.isDirectory()) {
      // target is a directory: name the file after the source URL
      String filename = URLUtil.guessFileName(uri, null, null);
      if (filename == null) {
        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
      } else {
        file = new File(file, filename);
      }
    }
    
    // The existing file is returned without network access, so the caller broadcasts DOWNLOADED
    // for it.
    if (!overwrite && file.exists()) return file;
    
    final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    final WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    try {
      if (wifiLock != null) {
        // Not reference-counted, so the single release in finally frees the lock however many
        // times it was acquired.
        wifiLock.setReferenceCounted(false);
        try {
          wifiLock.acquire();
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }
      }
      
      final String absolutePath = file.getAbsolutePath();
      broadcastDownloading(uri, absolutePath);
      
      downloadTask = new DownloadTask(this, uri);
      
      if (uri == null) {
        throw new IllegalArgumentException("spec cannot be null");
      }
      HttpURLConnection c = HttpDownloader.openConnection(uri, acceptHeader, null, 30000, 60000);
      
      if (c != null) {
        if (unacceptableTypes != null && HttpDownloader.hasUnacceptableType(c, unacceptableTypes)) {
          
          // Thrown as an IOException so the catch below turns the rejection into an error
          // broadcast with this message and a null result.
          throw new FileNotFoundException("Unacceptable content-type.");
        } else {
          HttpDownloader.download(c, file, downloadTask);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      broadcastError(uri, e.getMessage());
      return null;
    } finally {
      // Runs on every exit, including unchecked exceptions, so the lock is never left held.
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    }
    return file;
  }
  
  private void broadcastDownloading(String uri, String toPath) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADING");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  
  private void broadcastDownloaded(String uri, String path, boolean autoplay) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", path);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", autoplay);
    sendBroadcast(intent);
  }

  private void broadcastCancelled(String uri) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", uri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void broadcastError(String uri, String errorMsg) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE",  errorMsg);
    sendBroadcast(intent);
  }
  
  /**
   * Package-visible, unlike the other broadcasts, and sends the running byte count with the
   * expected total for the current URI.
   */
  final void broadcastProgress(String uri, long bytesRead, long bytesTotal) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.PROGRESS_BYTES", bytesRead);
    intent.putExtra("com.mivorio.dev304875.app305728.extra.TOTAL_BYTES", bytesTotal);
    sendBroadcast(intent);
  }
  
  @Override
  public void onDestroy() {
    // Marks both flags so a transfer still running on the worker thread stops and is reported as
    // cancelled.
    cancelled = true;
    if (downloadTask != null) downloadTask.cancelled = true;
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (action != null && action.equals("com.mivorio.dev304875.app305728.FileDownloader.action.CANCEL")) {
        final String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
        // Because && binds before ||, a null URI cancels whatever is running, a non-empty URI
        // cancels only a matching download, and an empty string cancels nothing.
        if (uri == null || uri.length() > 0 && uri.equals(currentUri)) {
          cancelled = true;
          if (downloadTask != null) downloadTask.cancelled = true;
        }
      }
      
    }
    // The superclass queues every intent, cancel ones included, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
