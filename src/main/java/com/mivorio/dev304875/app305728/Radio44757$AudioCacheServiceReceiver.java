/*
 * A broadcast receiver that holds a Radio44757 reference but takes no action on any broadcast it
 * receives.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44757$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio44757 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
