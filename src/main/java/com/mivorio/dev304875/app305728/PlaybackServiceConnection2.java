package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the AudioService to the Activity and syncs its playlist.
 */

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Radio44756 radio;

	PlaybackServiceConnection2(Radio44756 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws.
		ServiceBinder binder = (ServiceBinder) service;
		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// a paused service that holds this playlist makes the time blink
		if ((radio.audioService != null) &&
			radio.isPlayingThisPlaylist() &&
			(radio.audioService.getState() == PlaybackState.Paused)) {
			// This depends only on isPlayingThisPlaylist, not on the playlist comparison
			// below.
			radio.blinkTimer.start();
		}
		if (radio.currentPlaylist != null) {
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
                // An empty service playlist counts as none: ours is handed over, synced and given
                // the current playback mode.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    // the service has no playlist yet, so hand it ours
                    radio.audioService.setPlaylist(radio.currentPlaylist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setPlaybackMode(radio.getPlaybackMode());
                } else if (radio.currentPlaylist.matches(servicePlaylist)) {
					// adopt the service's playlist and show it in the list
					radio.currentPlaylist = servicePlaylist;
					// From here the activity and the service hold the same Playlist object.
					radio.audioService.refreshPlaylist();
					radio.audioService.setPlaybackMode(radio.getPlaybackMode());
					// The list adapter must be a PlaylistAdapter, or the cast throws.
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
