package com.mivorio.dev304875.app305728;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * This task keeps the cache states of the playlist's items in sync
 * with the AudioCacheService and with what the AudioService is playing,
 * and refreshes the list display when something changed.
 */

final class PendingTask extends AsyncTask {
	final Radio44757 radio;

	PendingTask(Radio44757 activity) {
		radio = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean refreshNeeded = false;
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			boolean cellularUse = ConnectivityUtil.cellularUseAllowed();
			boolean streamingUse = ConnectivityUtil.streamingUseAllowed();
			AudioService svc = radio.audioService;
			boolean iAmCurrent = svc != null && radio.playlist.isSamePlaylist(svc.getPlaylist());
			AudioItem current = (iAmCurrent ? svc.getCurrentItem() : AudioItem.empty());
			int itemCount = radio.playlist.size();
			for (int i = 0; ((i < itemCount) && !isCancelled()); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					boolean sameTrack = AudioItem.isSameItem(item, current);
					if (radio.audioCacheService.contains(key)) {
						CacheItem itemState = radio.audioCacheService.getItem(key);
						if (itemState.isDownloaded()) {
							// the flag stays only while cellularUse holds and the file is cached
							if (!cellularUse || !radio.isCached(key)) {
								radio.audioCacheService.setDownloaded(key, false);
								refreshNeeded = true;
							}
						}
						if (svc != null) {
							CacheItemState state = itemState.getState();
							if (streamingUse && (state == CacheItemState.QUEUED)) {
								// request queued items again when streamingUse holds
								if (item.isCacheable() && !item.getTrackType().isLocal()) {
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
					}
					if (iAmCurrent && sameTrack) {
						if (svc.isPlaying()) {
							radio.audioCacheService.setStatus(key, svc.isStreaming() ? CacheItemState.STREAMING : CacheItemState.PLAYING);
							refreshNeeded = true;
						} else if (svc.isPaused()) {
							radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
							refreshNeeded = true;
						}
					}
				}
			}
		}
		return Boolean.valueOf(refreshNeeded);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The list is redrawn only when something was written.
		if (!isCancelled() && ((Boolean) result).booleanValue()) {
			ListAdapter adapter = radio.getListAdapter();
			if (adapter != null) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
}
