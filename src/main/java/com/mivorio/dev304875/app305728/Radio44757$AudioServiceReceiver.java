/*
 * Turns the playback service's broadcasts into changes on the Radio44757 screen, but only while
 * isPlaylistActive shows the service is playing this activity's list; broadcasts about any other
 * list are dropped. A state change updates the title, the play/pause buttons, the blinking time
 * text and the seek bar, then redraws the rows and starts a fresh cache-state check. Position
 * broadcasts move the seek bar and time text, now-playing broadcasts set the title, and error
 * broadcasts show their message as the title. The receiver reads and writes the activity's
 * package-level fields directly, so it has to be built with a live Radio44757, as onStart does.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio44757$AudioServiceReceiver extends BroadcastReceiver {

	final Radio44757 radio;

	public Radio44757$AudioServiceReceiver(Radio44757 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlaylistActive()) {
			if ("com.mivorio.dev304875.app305728.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.STATE");
				// The state extra must be the exact name of a PlaybackState constant.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						break;
					case Stopped:
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is cleared unless it already shows the no-track text, so a
						// stopped player keeps that placeholder.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}							
						break;
					case Playing:
						radio.updatePlaybackUi();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startBlinking();
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				// Runs after every state change, so the row icons follow what the service is now
				// doing.
				radio.refreshCacheStates();
			} else if ("com.mivorio.dev304875.app305728.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev304875.app305728.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPos);
					radio.setTimeText(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra("com.mivorio.dev304875.app305728.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev304875.app305728.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else {
					// While stopped, incoming text becomes an empty title unless the current title
					// is the no-track placeholder. For example, if the player is stopped with the
					// title "Song A", the title is set to "".
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null) {
						if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				radio.setTrackTitle(nowPlayingText);					
			} else if ("com.mivorio.dev304875.app305728.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.mivorio.dev304875.app305728.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE");
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}
}
