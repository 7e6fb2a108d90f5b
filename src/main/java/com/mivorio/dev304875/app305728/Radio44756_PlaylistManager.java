/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a saved playlist
 * from a file, EXPAND fills a playlist's tracks from resource string arrays, and SAVE writes one
 * to a file. onHandleIntent dispatches on the intent action, and each outcome is reported as a
 * broadcast. The current LoadStatus is kept both in a field and in a private SharedPreferences
 * entry, which the static helpers read back without needing the service. CANCEL is acted on in
 * onStartCommand on the main thread: it sets a flag and cancels the current serializer or builder,
 * and onHandleIntent checks these once the work returns.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44756_PlaylistManager extends IntentService {

	/**
	 * Volatile because these are assigned on the worker thread but read in onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;


	// State
	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	/**
	 * Written in onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, so volatile makes the change visible there.
	 */
	private volatile boolean cancelled;


	public Radio44756_PlaylistManager() {
		super("Radio44756_PlaylistManager");
	}


	/**
	 * Returns the playlist only when the file loads and is new enough; otherwise returns null and
	 * records why as STALE, NOT_FOUND or ERROR_LOADING. For example, with maxAgeMillis of one day
	 * (86,400,000) and a file saved 90,000,000 ms ago, age exceeds the limit, so the status
	 * becomes STALE and null is returned.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {


		Playlist playlist = null;


		// A new serializer is stored in the field on each call, so a CANCEL arriving during load
		// reaches the serializer in use.
		playlistSerializer = new PlaylistSerializer();

		if (playlistSerializer != null) try {

			// Read the saved playlist
			long load_time = System.currentTimeMillis();
			playlistSerializer.load(this, filename);

			// Returns without changing the status, so it stays LOADING as set by the caller.
			if (playlistSerializer.isCancelled() || playlistSerializer.hasError()) return playlist;



			long age = load_time - playlistSerializer.savedTimeMillis;
			// A maxAgeMillis of zero or less turns the age check off. A negative age, meaning a
			// saved time later than now, counts as stale.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(LoadStatus.STALE);
			} else {
				playlist = playlistSerializer.readPlaylist(this);
				setStatus(LoadStatus.FRESH);
			}

		} catch (FileNotFoundException e) {
			Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
			setStatus(LoadStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(LoadStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus, so any ContextWrapper can query it. If the stored
	 * string is not a LoadStatus constant name, valueOf throws IllegalArgumentException.
	 */
	static LoadStatus getStatus(ContextWrapper context) {
		LoadStatus status = LoadStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev304875.app305728.Radio44756.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = LoadStatus.valueOf(prefs.getString("STATUS", LoadStatus.UNKNOWN.name()));
		}

		return status;
	}


	/**
	 * Rejects a null playlist and a null or empty filename with ERROR_SAVING and an ERROR
	 * broadcast. On success it moves SAVING to SAVED and broadcasts PLAYLIST_SAVED with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(LoadStatus.SAVING);


		// Create and persist the playlist
		playlistSerializer = new PlaylistSerializer(playlist);


		if (playlistSerializer != null) try {

			playlistSerializer.save(this, filename);

			// Saved
			setStatus(LoadStatus.SAVED);

			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);

		} catch (IOException e) {
			e.printStackTrace();

			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so by the time this returns the new status is visible to
	 * getStatus, before any broadcast that follows it goes out.
	 */
	private void setStatus(LoadStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev304875.app305728.Radio44756.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


	/**
	 * The STATUS extra comes from the current status field, so callers set the failing status
	 * first. Null filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null) intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(intent);
	}


	/**
	 * All three helpers read the persisted status, not the field, so they answer from outside the
	 * service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == LoadStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * While the field says SAVING, the serializer is left running so the write can finish. The
	 * builder is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {

		// A running save is not cancelled
		if (status != LoadStatus.SAVING) {
			if (playlistSerializer != null)
				if (playlistSerializer.isRunning() || playlistSerializer.isPending())
					playlistSerializer.cancelState = CancelState.CANCELLED;
		}

		if (playlistBuilder != null)
			if (playlistBuilder.isRunning() || playlistBuilder.isPending())
				playlistBuilder.cancel();

		super.onDestroy();
	}


	/**
	 * IntentService calls this on its worker thread, one queued intent at a time. A null intent or
	 * an unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {


		// Receive incoming commands in an intent, intended for this service
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(LoadStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME");
				// With no MAX_AGE extra the limit is one day.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);


				if (filename != null && !"".equals(filename)) {


					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist was read. The builder checked here may be left over from
					// an earlier EXPAND.
					if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(LoadStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						if (playlist != null) {
							Intent loaded = new Intent();
							loaded.setAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							loaded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", playlist);
							loaded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loaded);
						}

					} else {
						// The STATUS extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
						// apart. It stays LOADING when the serializer reported an error.
						Intent not_loaded = new Intent();
						not_loaded.setAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
						not_loaded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS", status.name());
						not_loaded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(not_loaded);
					}

				} else {
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(LoadStatus.EXPANDING);

				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {

					String playlist_id = playlist.getId();

					// The bits to populate the playlist from
					int playlistURLsResID = intent.getIntExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME");
					// A missing filename (null) still passes this check. savePlaylist then
					// rejects it with ERROR_SAVING.
					boolean saveToProvidedFilename = intent.getBooleanExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && !"".equals(filename);


					Playlist expandedPlaylist = null;

					if (!cancelled && playlist != null) {

						Resources resources = getResources();
						if (resources != null) {

							// Stored in the field so a CANCEL or onDestroy can reach the builder
							// while build() runs.
							playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (playlistBuilder != null) {

								String[] playlistURLs = resources.getStringArray(playlistURLsResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);


								expandedPlaylist = playlistBuilder.setFolder(playlist.getFolder())
										.setType(playlist.getType())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setRepeatMode(playlist.getRepeatMode())
										.setTracks(playlistURLs, titles, descriptions, trackTypes)
										.build()
								;

							} else expandedPlaylist = null;

						} else expandedPlaylist = null;

					} else expandedPlaylist = null;

					// As with loading, cancellation takes precedence. Expansion errors carry the
					// playlist id, not a filename.
					if (cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (expandedPlaylist != null) {

						setStatus(LoadStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent expanded = new Intent();
							expanded.setAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							expanded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							expanded.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expanded);
						}

						// The save runs after the EXPANDED broadcast, so the persisted status then
						// moves on through SAVING to SAVED or ERROR_SAVING.
						if (saveToProvidedFilename) savePlaylist(expandedPlaylist, filename);

					} else {
						setStatus(LoadStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}

				} else {
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.SAVE".equals(action)) {

				// Set here so the status reads SAVING even when savePlaylist rejects the input.
				setStatus(LoadStatus.SAVING);

				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}


	/**
	 * onStartCommand runs on the main thread before the intent is queued, so CANCEL can act while
	 * onHandleIntent is busy with a long job. The intent is still passed to super, which queues
	 * it, and it reaches onHandleIntent as a no-op.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.CANCEL".equals(action)) {

				cancelled = true;
				if (playlistSerializer != null) playlistSerializer.cancelState = CancelState.CANCELLED;
				if (playlistBuilder != null) playlistBuilder.cancel();

				// Stopping the service leads to onDestroy, which also cancels any builder that is
				// still running or pending.
				stopSelf();

			}
		}

        return super.onStartCommand(intent, flags, startId);
    }


}
