package com.mivorio.dev304875.app305728;

/**
 * Reports each status change of the service's cache map as a STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String uri, CacheItemState status) {
        service.broadcastStatusChange(uri, status);
    }
}
