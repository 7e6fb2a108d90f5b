/*
 * Callback that receives the new CacheItemState of a cache entry, keyed by its URI.
 */
package com.mivorio.dev304875.app305728;

public interface CacheListener {
    void onStatusChange(String uri, CacheItemState status);
}
