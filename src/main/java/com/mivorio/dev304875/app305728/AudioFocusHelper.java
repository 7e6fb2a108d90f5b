package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for audio focus for AudioService and pauses it while another app holds the focus. Playback
 * paused by a short loss resumes when the focus comes back.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	boolean requestFocus(int streamType) {
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		audioManager.abandonAudioFocus(this);
		service.focusState = FocusState.NoFocus;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.focusState = FocusState.Focused;
			if (service.resumeOnFocusGain && service.isPaused()) service.startPlayer();
		} else {
			service.focusState = FocusState.NoFocus;
			service.pausePlayback(focusChange == AudioManager.AUDIOFOCUS_LOSS);
		}
	}
}
