/*
 * Loads, expands and saves playlists on this IntentService's worker thread, and reports each
 * outcome as a broadcast. Each step is also written as a LoadStatus name into private shared
 * preferences, which the static helpers read back. onHandleIntent picks the work by action: load
 * reads a serialized playlist and accepts it only if it is young enough, expand builds a full
 * playlist from four string-array resources and may then save it, and save serializes a given
 * playlist. Cancel requests are handled in onStartCommand on the main thread, so they can reach
 * the serializer or builder the worker is using.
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

public class Radio44754_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_LOADED = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_SAVED = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_EXPANDED = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev304875.app305728.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS";
    public static final String PREF_STATUS = "STATUS";

    public static final String ACTION_EXPAND = "com.mivorio.dev304875.app305728.Radio44754.PlaylistManager.action.EXPAND";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev304875.app305728.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    
    /**
     * Mirrors the last value passed to setStatus; volatile because the worker thread writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile LoadStatus mStatus = LoadStatus.UNKNOWN; 
    /**
     * Set by a cancel request and not cleared anywhere in this class, so once set, handleExpanding
     * returns null for the rest of this instance's life.
     */
    private volatile boolean mCancelled;
    /**
     * Holds the serializer of the current load or save so that cancel requests and onDestroy can
     * flag it from the main thread.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;

	public Radio44754_PlaylistManager() {
		super("Radio44754_PlaylistManager");
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LoadStatus.LOADING);
				String pathname = intent
						.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A missing or empty name fails at once; broadcastError adds EXTRA_FILENAME only
				// when the name is non-null.
				if (pathname == null || "".equals(pathname)) {
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(pathname, null);
				} else {
					handleLoading(pathname, maxAgeMillis);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(LoadStatus.EXPANDING);
				Playlist playlist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (playlist != null) {
					String id = playlist.getId();
					String pathname = null;
					// Ids default to 0, and handleExpanding passes them straight to
					// getStringArray, so the caller must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					pathname = intent.getStringExtra(EXTRA_FILENAME);
					boolean save = false;
					// A null pathname passes this test, but savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(pathname) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						save = true;
					}
					Playlist expandedPlaylist = handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId, pathname);
					// Cancellation is checked before the result, so a build cancelled partway
					// reports CANCELLED_EXPANDING even if a playlist came back.
					if (mCancelled || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
						setStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expandedPlaylist != null) {
						setStatus(LoadStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// Saving runs after the EXPANDED broadcast, so listeners get the playlist
						// before it reaches disk, and the status then moves on to SAVING and SAVED
						// or ERROR_SAVING.
						if (save) {
							// OK now save the expanded playlist
							savePlaylist(expandedPlaylist, pathname);
						}
					} else {
						setStatus(LoadStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(LoadStatus.SAVING);
				Playlist playlist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
				String pathname = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, pathname);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Reads the preferences file that setStatus writes and returns UNKNOWN when no status has been
	 * stored; Enum.valueOf throws IllegalArgumentException if the stored string is not a
	 * LoadStatus name.
	 */
	static LoadStatus getStatus(final ContextWrapper context) {
		LoadStatus status = LoadStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev304875.app305728.Radio44754.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = LoadStatus.valueOf(prefs.getString(PREF_STATUS, LoadStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * LOADING and EXPANDING persist until the worker writes a later status, so this reports true
	 * while that work is under way.
	 */
	static boolean isLoadingOrExpanding (final ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
	}

	static boolean isExpanding (final ContextWrapper context) {
		return getStatus(context) == LoadStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding (final ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.SAVING ||status == LoadStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs before the intent is queued, so the flags are set while an
			// earlier intent may still be running; the queued CANCEL intent itself does nothing in
			// onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				mCancelled = true;
				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.cancelState = CancelState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public void onDestroy() {
		// An in-progress save is left to finish; only a serializer that is pending or running
		// during other work is flagged as cancelled.
		if (mStatus != LoadStatus.SAVING && mPlaylistSerializer != null && 
				(mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
			mPlaylistSerializer.cancelState = CancelState.CANCELLED;
		}
		if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
			mPlaylistBuilder.cancel();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Returns null if cancelled, if no playlist was given or if resources are unavailable.
	 * Otherwise it copies folder, type, playlist mode and repeat mode from the source playlist and
	 * takes the tracks from the four parallel string arrays.
	 */
	private Playlist handleExpanding(Playlist playlist, int filesResId, 
			int titlesResId, 
			int descriptionsResId, 
			int trackTypesResId, 
			String filename) {
		Playlist expanded = null;
		if (!mCancelled) {
			if (playlist != null) {
				final Resources res = getResources();
				if (res != null) {
					// Stored in the field before building so a cancel request arriving meanwhile
					// can call cancel on it.
					mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
					if (mPlaylistBuilder != null) {
				        String[] files = res.getStringArray(filesResId);
				        String[] titles = res.getStringArray(titlesResId);
				        String[] descriptions = res.getStringArray(descriptionsResId);
				        String[] trackTypes = res.getStringArray(trackTypesResId);
				        
				        expanded = mPlaylistBuilder
				        		
				        		// playlist
				        		.setFolder(playlist.getFolder())
				        		.setType(playlist.getType())
				        		.setPlaylistMode(playlist.getPlaylistMode())
				        		.setRepeatMode(playlist.getRepeatMode())
				        		
								// content
								.setTracks(files, titles, descriptions, trackTypes).
								
								build();
					}
				}
			}
		}
		return expanded;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. SAVED is broadcast
	 * only after save returns without an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(LoadStatus.SAVING);
	        try {
	        	
	        	// Kept in the field so onDestroy and cancel requests can reach the running
	        	// serializer.
	        	mPlaylistSerializer = new PlaylistSerializer(playlist);	
	        	if (mPlaylistSerializer != null) {
					mPlaylistSerializer.save(this, filename);
					setStatus(LoadStatus.SAVED);
					broadcastSaved(filename);
	        	} 
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(LoadStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
        }
	}
	
	/**
	 * Cancellation of the serializer or builder wins over any result. A loaded playlist is
	 * broadcast as LOADED, and anything else goes out as NOT_LOADED with the reason in
	 * EXTRA_STATUS, such as STALE or NOT_FOUND.
	 */
	private void handleLoading(String filename, long toleranceMillis) {
		Playlist playlist = loadSavedPlaylist(filename, toleranceMillis);

		if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
			setStatus(LoadStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		} else if (playlist != null) {
			broadcastLoaded(playlist, filename);
		} else {
			broadcastNotLoaded(filename);
		}
	}

	
	private Playlist loadSavedPlaylist(final String filename, final long toleranceMillis) {
		Playlist playlist = null;
		mPlaylistSerializer = new PlaylistSerializer();		
		if (mPlaylistSerializer != null) {
			try {
				// Taken before load so the age is measured from when the request began.
				long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				// On cancel or error the status stays LOADING and the playlist stays null, so
				// handleLoading reports either the cancellation or NOT_LOADED with status LOADING.
				if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.hasError()) {
					// Do nothing - drop out here!
				} else {
					long age = now - mPlaylistSerializer.savedTimeMillis;
					// With the default tolerance of one day (86,400,000 ms), a file saved
					// 90,000,000 ms ago is STALE and is not read. A tolerance of zero or less
					// accepts any age, and a negative age, from a saved time later than now, is
					// rejected.
					if (toleranceMillis <= 0 || ((age >= 0) && (age <= toleranceMillis))) {
						playlist = mPlaylistSerializer.readPlaylist(this);
						setStatus(LoadStatus.FRESH);
					} else {
						setStatus(LoadStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is an expected case, so it is logged as a warning and gets its
				// own NOT_FOUND status instead of ERROR_LOADING.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(LoadStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(LoadStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	/**
	 * commit writes synchronously, so a getStatus call from another component right after this
	 * returns sees the new value.
	 */
	private void setStatus(LoadStatus status) {
		mStatus = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305728.Radio44754.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
		        editor.commit();
			}
		}
	}
	
	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_LOADED);
			// Receivers registered with an intent filter need the default category to match, so
			// each broadcast here adds it.
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}
	
	private void broadcastNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// mStatus holds the reason the load produced nothing, set by loadSavedPlaylist.
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			// The id is also sent separately so receivers can match the result without
			// unparcelling the playlist.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every error carries the current status; filename and playlist id are added only when
		// known, so receivers must allow for either being absent.
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
			
		sendBroadcast(intent);
	}

    
}
