package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the wait
 * dialog is cancelled.
 */

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio44756 radio;

	LoadDialogCancelListener(Radio44756 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface arg) {
		// Nothing happens when no task is held; otherwise the task is cancelled with interruption
		// and the wait dialog is closed.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
