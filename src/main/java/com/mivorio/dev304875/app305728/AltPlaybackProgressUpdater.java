package com.mivorio.dev304875.app305728;

/**
 * Updates the seek bar, if there is one, and the current time
 * text, and runs again a second later while playing.
 */

final class AltPlaybackProgressUpdater implements Runnable {
	final Radio44757 radio;

	AltPlaybackProgressUpdater(Radio44757 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			final int secondsElapsed = radio.audioService.getCurrentPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(secondsElapsed);
			}
			if (secondsElapsed != -1) {
				radio.setTimeText(TimeFormatter.format(secondsElapsed));
			} else {
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying()) {
				if (radio.seekBar != null) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				} else if (radio.currentTimeView != null) {
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
