package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the AudioService to the Activity and syncs its playlist.
 */

final class AltPlaybackServiceConnection implements ServiceConnection {
	final Radio44757 radio;

	AltPlaybackServiceConnection(Radio44757 activity) {
		radio = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // a paused service that holds this playlist makes the time blink
        if ((radio.audioService != null) &&
            radio.isPlaylistActive() &&
            (radio.audioService.getState() == PlaybackState.Paused)) {
            // This depends only on isPlaylistActive, not on the playlist comparison below.
            radio.startBlinking();
        }
        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // An empty service playlist counts as none: ours is handed over, synced and given
                // the current playback mode.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    // the service has no playlist yet, so hand it ours
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setPlaybackMode(radio.getPlaylistMode());
                } else if (radio.playlist.matches(servicePlaylist)) {
                    // adopt the service's playlist and show it in the list
                    radio.playlist = servicePlaylist;
                    // From here the activity and the service hold the same Playlist object.
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setPlaybackMode(radio.getPlaylistMode());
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
