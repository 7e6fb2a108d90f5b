package com.mivorio.dev304875.app305728;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * This task keeps the cache states of the playlist's items in sync
 * with the AudioCacheService and with what the AudioService is playing.
 */

final class CacheSyncTask extends AsyncTask {
	/**
	 * Must be set before the task runs; doInBackground and onPostExecute both use it without a
	 * null check.
	 */
	Radio44754 radio;

	/**
	 * Runs off the UI thread and returns TRUE when any downloaded flag or cache status was
	 * written, so onPostExecute redraws the list.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
        boolean refreshNeeded = false;

        // With no playlist or no cache service nothing is changed and FALSE is returned.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            boolean cellularUse = ConnectivityUtil.cellularUseAllowed();
        	boolean streamingUse = ConnectivityUtil.streamingUseAllowed();
        	if (radio.audioService != null) {
        	    boolean iAmCurrent = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        	    // When this playlist is not the service's, iAmCurrent is false, so every PLAYING
        	    // or STREAMING item is set to STOPPED and no item gets a playing or paused status.
        	    AudioItem current = (iAmCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty());

        		int itemCount = radio.playlist.size();
        		// The size is read once; cancellation is checked before each item, and writes
        		// already made to the cache service stay.
        		for (int i = 0; ((i < itemCount) && !isCancelled()); i++) {
        			AudioItem item = radio.playlist.getItem(i);
        			// Null playlist entries are skipped.
        			if (item != null) {
        				String key = item.getUri();
        				boolean sameTrack = AudioItem.isSameItem(item, current);
        				if (radio.audioCacheService.contains(key)) {
        					CacheItem itemState = radio.audioCacheService.getItem(key);
        					if (itemState.isDownloaded()) {
        						// the flag stays only while cellularUse holds and the file is in the cache
        						if (!cellularUse || !radio.isCached(key)) {
        							radio.audioCacheService.setDownloaded(key, false);
        							refreshNeeded = true;
        						}
        					}
        					CacheItemState state = itemState.getState();
        					// The QUEUED and the PLAYING/STREAMING branches exclude each other, so
        					// a QUEUED item is never stopped here.
        					if (streamingUse && (state == CacheItemState.QUEUED)) {
        					    // request queued items again when streamingUse holds
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    // Only cacheable, non-local items are requested, and this does
                                    // not set refreshNeeded.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
        					} else if ((state == CacheItemState.PLAYING) || (state == CacheItemState.STREAMING)) {
        					    if (!iAmCurrent || !sameTrack) {
        					        // this file isn't current and shouldn't be playing
                                    radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                    refreshNeeded = true;
        					    }
                            }
        				}
        				// This runs even when the cache service lacks the key and after the stop
        				// branch, so the current item's status is written last. Each write sets
        				// refreshNeeded, so a playing item redraws the list on every run.
        				if (iAmCurrent && sameTrack) {
        					if (radio.audioService.isPlaying()) {
        					    // this file is current and is actually playing
        					    if (radio.audioService.isStreaming()) {
        					        radio.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                                    refreshNeeded = true;
        					    } else {
        					        radio.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                                    refreshNeeded = true;
        					    }
        					} else if (radio.audioService.isPaused()) {
        					    // this file is current but it's been paused
        					    radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                                refreshNeeded = true;
        					}
        				}
        			}
        		}
        	} else {
                // without an AudioService nothing is playing, so only
                // the downloaded flags are checked.
                int itemCount = radio.playlist.size();
                for (int i = 0; ((i < itemCount) && !isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem itemState = radio.audioCacheService.getItem(key);
                            if (itemState.isDownloaded()) {
                                // the flag stays only while cellularUse holds and the file is in the cache
                                if (!cellularUse || !radio.isCached(key)) {
                                    radio.audioCacheService.setDownloaded(key, false);
                                    refreshNeeded = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (radio.playlist != null) {
        }

        // Never null; onPostExecute unboxes it.
        return new Boolean(refreshNeeded);			
	}

	/**
	 * Writes already made to the cache service are kept; the list is not redrawn.
	 */
	@Override
	protected final void onCancelled() {
		// no-op (play list remains as before)
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean refreshNeeded = (Boolean) result;
		// The list is redrawn only when something was written.
		if (!isCancelled() && refreshNeeded) {
    		ListAdapter adapter = radio.getListAdapter();
    		if (adapter != null) {
    		    // The list adapter must be a BaseAdapter, or the cast throws ClassCastException.
    		    BaseAdapter baseAdapter = (BaseAdapter) adapter;
    			baseAdapter.notifyDataSetChanged();
    		}
        }
	}
}
