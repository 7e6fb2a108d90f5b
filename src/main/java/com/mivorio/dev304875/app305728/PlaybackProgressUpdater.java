package com.mivorio.dev304875.app305728;

/**
 * Updates the seek bar, if there is one, and the current time
 * text, and runs again a second later while playing.
 */

final class PlaybackProgressUpdater implements Runnable {
	final Radio44756 radio;

	PlaybackProgressUpdater(Radio44756 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// update the seek bar and the current time indicator
				final int secondsElapsed = radio.audioService.getCurrentPosition();
				if (secondsElapsed != -1) {
					radio.seekBar.setProgress(secondsElapsed);
					radio.setCurrentTimeText(TimeFormatter.format(secondsElapsed));
				} else {
					radio.seekBar.setProgress(secondsElapsed);
					radio.setCurrentTimeText("0:00");
				}
				// It runs again only while playing; once paused or stopped, the loop ends until
				// progressUpdater is posted again.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
            } else {
				// without a seek bar only the current time
				// indicator is updated
                final int secondsElapsed = radio.audioService.getCurrentPosition();
                if (secondsElapsed != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(secondsElapsed));
                } else {
                    radio.setCurrentTimeText("0:00");
                }

				if (radio.audioService.isPlaying()) {
					// Without a seek bar the next run is posted on currentTimeView, which must
					// then be non-null.
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
