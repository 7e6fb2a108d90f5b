/*
 * A broadcast receiver bound to the Radio44757 it was built for; it matches the ringtone service's
 * set and error actions but takes no action for either of them or for any other broadcast.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44757$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio44757 radio;

	public Radio44757$SetRingtoneReceiver(Radio44757 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev304875.app305728.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
