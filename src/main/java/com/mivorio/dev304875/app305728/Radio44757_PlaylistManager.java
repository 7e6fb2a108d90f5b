/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through broadcasts. Each request moves a LoadStatus through
 * setStatus, which mirrors it into shared preferences so the static helpers such as getStatus and
 * isLoadingOrExpanding can read it from other components. Load reads a serialized playlist and
 * checks its age. Expand builds a playlist from four string-array resources and can chain into a
 * save. A cancel intent is caught in onStartCommand on the main thread, which sets the volatile
 * cancelled flag and marks the serializer and builder cancelled; the worker checks these after
 * each step and reports a CANCELLED status.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44757_PlaylistManager extends IntentService {

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile. Nothing in this class clears it, so once set, any later load or
     * expand handled by the same instance also takes its cancelled branch.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, while getStatus reads the persisted copy instead.
     */
    private volatile LoadStatus status = LoadStatus.UNKNOWN;

    /**
     * Replaced on each load or save and kept afterwards, so onStartCommand and onDestroy can mark
     * the current or most recent one as cancelled.
     */
    private volatile PlaylistSerializer playlistSerializer;
    /**
     * Assigned only by the expand branch; onDestroy and a cancel intent call cancel() on it.
     */
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * onHandleIntent dispatches on these actions; ACTION_CANCEL is acted on earlier, in
     * onStartCommand.
     */
    static final String ACTION_SAVE = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.SAVE";
    static final String ACTION_LOAD = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.CANCEL";

    /**
     * Carries a Parcelable Playlist both in request intents and in the LOADED and EXPANDED
     * broadcasts; EXTRA_PLAYLIST_ID appears only in broadcasts.
     */
    static final String EXTRA_PLAYLIST = "com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Holds a LoadStatus name(), as put by broadcastError and the NOT_LOADED broadcast.
     */
    static final String EXTRA_STATUS = "com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS";

    static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME";

    /**
     * Read as a long; a missing extra defaults to one day, and zero or a negative value turns off
     * the staleness check in loadSavedPlaylist.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev304875.app305728.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource ids of string arrays for the expand action; each defaults to 0 when absent and is
     * passed straight to getStringArray.
     */
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev304875.app305728.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not an empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev304875.app305728.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preference for storing static prefs
    static final String PREF_PLAYLIST_MANAGER = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager";

    // Broadcasts sent by this
    static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent when a load finishes uncancelled without a playlist; its status extra gives the reason.
     */
    static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BCAST_ERROR = "com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.ERROR";

    // preference keys
    static final String STATUS = "STATUS";



    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio44757_PlaylistManager() {
        super("Radio44757_PlaylistManager");
    }


    /**
     * Saves through a new PlaylistSerializer and broadcasts PLAYLIST_SAVED with the filename on
     * success. A null playlist, a null or empty filename, or an IOException from save all reach
     * ERROR_SAVING and an error broadcast, which carries the filename only when it is non-null.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            setStatus(LoadStatus.SAVING);

            // Serialise playlist
            playlistSerializer = new PlaylistSerializer(playlistToSave);

            if(playlistSerializer != null) {

                try {
                    playlistSerializer.save(this, filename);

                    setStatus(LoadStatus.SAVED);

                    // send broadcast to tell interested parties it was a success
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                    // Returning here skips the shared failure path below, which every other route
                    // through the method reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Status is set before broadcastError because the broadcast copies the status field.
        setStatus(LoadStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * commit() writes synchronously, so getStatus in another component sees the new value as soon
     * as this returns. broadcastError reads this field, so callers must set the status before
     * broadcasting an error.
     */
    private void setStatus(LoadStatus status)
    {
        this.status = status;

        SharedPreferences playlistManagerPrefs = getSharedPreferences(Radio44757_PlaylistManager.PREF_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (playlistManagerPrefs != null)
        {
            // Persist the status so other components can query it
            SharedPreferences.Editor playlistManagerPrefsEditor = playlistManagerPrefs.edit();
            if (playlistManagerPrefsEditor != null) {
                playlistManagerPrefsEditor.putString(STATUS, status.name());
                playlistManagerPrefsEditor.commit();
            }
        }
    }


    /**
     * Reads the persisted status through any ContextWrapper, so an activity can query it without
     * binding to the service; returns UNKNOWN when no status has been stored yet.
     */
    static LoadStatus getStatus(ContextWrapper contextWrapper)
    {
        LoadStatus status = LoadStatus.UNKNOWN;

        SharedPreferences playlistManagerPrefs = contextWrapper.getSharedPreferences(Radio44757_PlaylistManager.PREF_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (playlistManagerPrefs != null && playlistManagerPrefs.contains(STATUS))
        {
            // The stored string is an enum name written by setStatus, so valueOf maps it back to
            // the constant.
            status = LoadStatus.valueOf(playlistManagerPrefs.getString(STATUS, LoadStatus.UNKNOWN.name()));
        }
        return status;
    }




    /**
     * Returns the deserialized playlist only when the file loads without cancel or error and is
     * fresh; otherwise it returns null and leaves the reason in status as STALE, NOT_FOUND or
     * ERROR_LOADING. If the serializer reports a cancel or error without throwing, status is not
     * changed here and stays LOADING as set by the caller.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if(playlistSerializer != null) {
            try {
                // now is taken before load, so the time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);

                if (!playlistSerializer.isCancelled() && !playlistSerializer.hasError()) {
                    // see if its stale first (only if a max age was specified)
                    long age = now - playlistSerializer.savedTimeMillis;
                    // Example: with the default one-day limit of 86,400,000 ms, a file saved 2
                    // hours earlier has an age of 7,200,000 and is FRESH, while one saved 25 hours
                    // earlier is STALE. A negative age, meaning a saved time later than now, is
                    // also STALE unless the limit is zero or less.
                    if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) // within range (i.e. NOT stale)
                    {
                        // Load it
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(LoadStatus.FRESH);
                    } else // stale: too old to bother with
                    {
                        setStatus(LoadStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(LoadStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(LoadStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A serializer in use while status is SAVING is left alone; in any other state it is
        // cancelled by setting its cancelState field directly.
        if(status != LoadStatus.SAVING && playlistSerializer != null) {
            if(playlistSerializer.isPending() || playlistSerializer.isRunning())
                playlistSerializer.cancelState = CancelState.CANCELLED;
        }
        if(playlistBuilder != null) {
            if(playlistBuilder.isPending() || playlistBuilder.isRunning())
                playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread. Each branch first sets an in-progress status and then sends a
     * LOADED, NOT_LOADED, EXPANDED, SAVED or ERROR broadcast; an expand with saving sends EXPANDED
     * and then SAVED or ERROR. A null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                setStatus(LoadStatus.LOADING);

                if(filename != null && !"".equals(filename)) {
                    Playlist playlistToLoad = loadSavedPlaylist(filename, maxAgeInMillisecs);

                    // Cancellation is checked after the load returns, so a cancelled load gives
                    // CANCELLED_LOADING and an error broadcast even if a playlist was read. A
                    // builder left from an earlier expand on this instance is also consulted here.
                    if(!cancelled && (playlistSerializer == null || !playlistSerializer.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled()))
                    {
                        if (playlistToLoad != null) {

                            if (playlistToLoad != null) {
                                // send broadcast to tell interested parties it was a success
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST, playlistToLoad);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {

                            // send broadcast to tell interested parties nothing was loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status is whatever loadSavedPlaylist left: STALE,
                            // NOT_FOUND, ERROR_LOADING, or still LOADING when the serializer
                            // reported an error without throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(LoadStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                } else {
                    // A null or empty filename never reaches the serializer.
                    setStatus(LoadStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(LoadStatus.EXPANDING);

                // Without a playlist extra no builder is created, and the result is
                // ERROR_EXPANDING with neither an id nor a filename.
                final Playlist playlistToExpand = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String playlistId = null;
                final int filesResId;
                final int titlesResId;
                final int descriptionsResId;
                final int trackTypesResId;
                final String filename;
                boolean save = false;

                if(playlistToExpand != null) {
                    playlistId = playlistToExpand.getId();

                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off. A null filename still reads the
                    // flag, and savePlaylist then rejects it as ERROR_SAVING after the EXPANDED
                    // broadcast.
                    if(!"".equals(filename))
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlistToSaveAfterExpanding = null;

                    // if it hasn't already been cancelled, expand it
                    if(!cancelled) {

                        if(playlistToExpand != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                // The builder takes the id and activity class name from the
                                // incoming playlist, then its folder, type, playlist and repeat
                                // modes, and the four resource arrays; the result of build() is
                                // what gets broadcast and saved.
                                playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
                                if(playlistBuilder != null) {
                                    playlistToSaveAfterExpanding = playlistBuilder.setFolder(playlistToExpand.getFolder()).setType(playlistToExpand.getType()).setPlaylistMode(playlistToExpand.getPlaylistMode()).setRepeatMode(playlistToExpand.getRepeatMode()).setTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId), resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId)).build();
                                }
                            }
                        }
                    }

                    // cancelled is read again because a cancel intent can arrive on the main
                    // thread while build() runs.
                    if(!cancelled && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
                        if (playlistToSaveAfterExpanding != null) {
                            setStatus(LoadStatus.EXPANDED);


                            if (playlistToSaveAfterExpanding != null) {
                                // send broadcast to tell interested parties it was a success
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST, playlistToSaveAfterExpanding);
                                // The id is sent beside the playlist, matching the playlistId that
                                // expand error broadcasts carry.
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistToSaveAfterExpanding.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Saving follows the EXPANDED broadcast, so receivers get the expanded
                            // playlist before SAVED or ERROR arrives, and savePlaylist moves
                            // status from EXPANDED to SAVING.
                            if (save) {
                                savePlaylist(playlistToSaveAfterExpanding, filename);
                            }
                        } else {
                            setStatus(LoadStatus.ERROR_EXPANDING);
                            // The error carries the original playlist id but no filename.
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(LoadStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(LoadStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // Set even when the inputs are invalid; savePlaylist then moves it to
                // ERROR_SAVING.
                setStatus(LoadStatus.SAVING);

                // Only save it if we have the viable params
                final Playlist playlistToSave = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist itself checks both extras for null and the filename for empty.
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistSerializer != null) {
                    playlistSerializer.cancelState = CancelState.CANCELLED;
                }
                if(playlistBuilder != null)
                    playlistBuilder.cancel();

                // Try to stop it
                stopSelf();
            }
        }

        // The cancel intent is also passed on, so IntentService queues it and onHandleIntent later
        // receives it and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts BCAST_ERROR with the current status field. Filename and playlist id are added
     * only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        // send broadcast to tell interested parties about the failure
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }


    /**
     * These helpers read the persisted status, so they reflect the last step recorded in
     * preferences rather than this instance's field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        LoadStatus status = getStatus(contextWrapper);
        return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
    }


    /**
     * A save chained after an expand moves the status from EXPANDING to EXPANDED and then SAVING,
     * so a caller sees true during expanding and saving but false between the two steps.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        LoadStatus status = getStatus(contextWrapper);
        return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        LoadStatus status = getStatus(contextWrapper);
        return status == LoadStatus.EXPANDING;
    }
}
