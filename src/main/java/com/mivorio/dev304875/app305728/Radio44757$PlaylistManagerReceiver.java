/*
 * Applies the playlist manager service's results to Radio44757. A loaded or expanded playlist
 * replaces the activity's list with repeat set to OFF and the stored shuffle mode, is handed to
 * the playback service and drawn in the list. A load also saves the list and refreshes the play
 * controls, restarting the blink if the service is paused on this list. A failed load asks for an
 * expansion instead, and a finished or failed expansion removes the refresh spinner; saved
 * broadcasts have no effect.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44757$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio44757 radio;

	public Radio44757$PlaylistManagerReceiver(Radio44757 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares against the old list; a
			// service with no list is updated too.
			boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			// A broadcast without the playlist extra leaves the current list, the adapter and the
			// service untouched.
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				radio.savePlaylist();

				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				
				radio.updatePlaybackUi();
				AudioService svc = radio.audioService;
				if (svc != null && radio.isPlaylistActive() && svc.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
			}
		} else if ("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to building the list from the track resources; expandPlaylist also starts
			// the refresh spinner.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is the same check as for a load and is taken before radio.playlist changes.
			// Unlike a load, an expansion neither saves the list here nor touches the play
			// controls.
			boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// Runs whether or not a playlist came back, so the spinner is cleared after every
			// expansion broadcast.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must name a LoadStatus constant; only ERROR_EXPANDING has an
				// effect.
				LoadStatus loadStatus = LoadStatus.valueOf(status);
				switch (loadStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
