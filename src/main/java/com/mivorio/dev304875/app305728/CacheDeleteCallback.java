package com.mivorio.dev304875.app305728;

/**
 * Resets a cache entry once DeleteFileTask has removed its file, and reports the outcome.
 */
final class CacheDeleteCallback implements DeleteCallback {
    final AudioCacheService service;
    final String uri;
    final String path;

    CacheDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public void onResult(boolean deleted) {
        if (deleted) {
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheItemState.READY);
            service.broadcastDeleted(uri, path);
        } else
            service.broadcastErrorFile(uri);
    }
}
