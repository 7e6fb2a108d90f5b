/*
 * Handles each intent on the IntentService worker thread. It opens the track as an asset, an
 * http(s) URL or a local file, then inserts an audio row into MediaStore flagged for the requested
 * sound type. It copies the bytes into that row and sets it as the system default for the type.
 * One broadcast, limited to this package, follows whatever happens: PREFIX plus RINGTONE_SET on
 * success, or PREFIX plus ERROR.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (an asset of AUDIO_FOLDER, a file, or a file on a server) into the shared audio
 * store and makes it the RINGTONE_TYPE sound (RingtoneManager's ringtone, notification or alarm),
 * then broadcasts RINGTONE_SET, or ERROR when it can't.
 */
public class SetRingtoneService extends IntentService {

	static final String PREFIX = "com.mivorio.dev304875.app305728.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// When the extra is missing, the type defaults to the phone ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays ERROR unless the default is actually set, because any caught exception skips the
		// assignment below.
		String result = "ERROR";
		try {
			String source = item.getUri();
			InputStream in;
			// The asset path is the folder joined to the uri with a slash, or the uri alone when
			// no folder was given.
			if (item.isAsset()) in = getAssets().open(TextUtils.isEmpty(folder) ? source : folder + "/" + source);
			else if (source.startsWith("http://") || source.startsWith("https://")) in = new URL(source).openStream();
			else in = new FileInputStream(source);
			try {
				// The display name is the last path segment, e.g. songs/bell.mp3 gives bell.mp3;
				// the title falls back to it when the item has none.
				String name = Uri.parse(source).getLastPathSegment();
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(item.getTitle()) ? name : item.getTitle());
				// Files go under the Notifications, Alarms or Ringtones directory by type; any
				// other type value lands in Ringtones, and all three flags below are then false.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
						: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				Uri stored = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (stored == null) throw new IOException("the audio store refused " + name);
				OutputStream out = getContentResolver().openOutputStream(stored);
				try {
					byte[] buffer = new byte[8192];
					// Copies in 8192-byte chunks until read returns 0 or -1.
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				} finally {
					out.close();
				}
				// Runs only after the output stream is closed, so the default points at fully
				// written data.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, stored);
				result = "RINGTONE_SET";
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent(PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage delivers the broadcast only to receivers in this app.
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);
	}
}
