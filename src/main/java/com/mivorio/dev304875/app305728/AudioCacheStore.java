/*
 * Contract for a per-URI audio cache, implemented by AudioCacheMap. Setters record an item's
 * status, path and download flag, getters read them back, and getName and createPath derive a file
 * location under getCacheFolder.
 */
package com.mivorio.dev304875.app305728;

public interface AudioCacheStore {
    CacheItem getItem(String uri);
    String getCacheFolder();
    void setListener(CacheListener listener);
    void setProgress(String uri, int progress);
    void setItem(String uri, int progressPercent, CacheItemState status);
    void setStatus(String uri, CacheItemState status);
    void setPath(String uri, String path);
    void setDownloaded(String uri, boolean downloaded);
    boolean contains(String uri);
    boolean isCached(String uri);
    CacheItemState getStatus(String uri);
    String getPath(String uri);
    String getName(String uri);
    String createPath(String uri);
}
