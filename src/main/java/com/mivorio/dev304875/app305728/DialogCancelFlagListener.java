package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
	final Radio44756 radio;

	DialogCancelFlagListener(Radio44756 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
