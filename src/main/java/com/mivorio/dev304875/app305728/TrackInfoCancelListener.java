package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio44757 radio;

	TrackInfoCancelListener(Radio44757 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
