package com.mivorio.dev304875.app305728;

import android.media.MediaPlayer;

/**
 * AudioService's MediaPlayer, which knows whether it plays a live stream: a stream can't seek.
 */
class AudioPlayer extends MediaPlayer {

	boolean live;

	boolean supports(PlayerCommand command) {
		return command == PlayerCommand.SEEK_TO && !live;
	}
}
