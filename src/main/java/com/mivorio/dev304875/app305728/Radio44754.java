/*
 * Ties a station list to a playback service, a cache service and a playlist manager through
 * bindings, intents and broadcasts. onCreate either asks the manager for a saved list or builds
 * one straight from resource arrays. Manager broadcasts then drive showPlaylist, expandPlaylist
 * and the refresh spinner, while playback broadcasts count only when the service holds this same
 * list. onStart binds both services and registers the receiver; onStop reverses both and stops the
 * timers and the cache task. Track info runs through dialogs: the wait dialog starts a loader, and
 * the info dialog shows the trackInfo fields, which saved state carries across recreation.
 */
package com.mivorio.dev304875.app305728;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List screen for the Radio44754 stations, run like Radio44756: the list comes from the screen's
 * arrays, expanded and saved by Radio44754_PlaylistManager when they name a playlist file; a tap
 * plays a row through AudioService, the elapsed time blinks while paused, and a long press offers
 * track info and share.
 */
public class Radio44754 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Set as the playlist's folder in newPlaylistBuilder.
     */
    private static final String FOLDER = "Radio44754/radio_playlist_305728_304875_44754";
    /**
     * The name under which the manager loads and saves the expanded list; both the load and the
     * expand requests send this same name.
     */
    private static final String FILENAME = "Radio44754_playlist.json";
    /**
     * These prefixes build the extra keys and broadcast actions exchanged with the audio service,
     * for example BROADCAST + "STATE_CHANGED".
     */
    private static final String EXTRA = "com.mivorio.dev304875.app305728.extra.";
    private static final String BROADCAST = "com.mivorio.dev304875.app305728.broadcast.";
    // Heading, line and text of each optional part of the track info view.
    private static final int[] TRACK_INFO_VIEWS = {
        R.id.artist_heading, R.id.artist_line, R.id.artist_text,
        R.id.album_heading, R.id.album_line, R.id.album_text,
        R.id.year_heading, R.id.year_line, R.id.year_text,
        R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
        R.id.description_heading, R.id.description_line, R.id.description_text};

    SeekBar seekBar;
    TextView timeCurrentView;
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is asked for before the options menu exists; onCreateOptionsMenu shows
     * the spinner once the menu is built.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreate goes through the manager or builds the list directly, and whether
     * the refresh item stays in the menu.
     */
    private boolean playlistIsExpandable;
    /**
     * The latest cache sync run; refreshCacheStates cancels it before starting another, and onStop
     * cancels and drops it.
     */
    private CacheSyncTask pendingTask;

    /**
     * Every caller checks this for null, either directly or through isPlayingThisPlaylist, before
     * using the service.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    boolean cacheBound;
    /**
     * May be the very object the service returned (see showPlaylist), so setting the current track
     * here changes the service's list as well.
     */
    Playlist playlist;

    boolean blinkVisible;
    /**
     * Gates both updateTrackInfoViews and onSaveInstanceState; onCreate restores it from the saved
     * state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The info view's scroll offset, written in onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The row chosen for track info; it must be set before dialog 3 is shown, because
     * loadTrackInfo reads it.
     */
    AudioItem trackInfoItem;
    /**
     * The running info loader; onDestroy cancels it.
     */
    Cancellable trackInfoLoader;

    /**
     * Created with the activity, so the tasks it posts run on the main thread after the current
     * call returns.
     */
    private final Handler handler = new Handler();
    final RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkTask(this));
    final Runnable timeUpdater = new ProgressUpdater(this);
    private final ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Manager results are handled whatever is playing; playback broadcasts only while the service
     * holds this list. Any other action carrying an error message extra shows that message as the
     * title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Radio44754_PlaylistManager.BROADCAST_LOADED.equals(action) || Radio44754_PlaylistManager.BROADCAST_EXPANDED.equals(action)) {
                Playlist loaded = (Playlist)intent.getParcelableExtra(Radio44754_PlaylistManager.EXTRA_PLAYLIST);
                if (loaded != null) {
                    showPlaylist(loaded);
                }
                // Only EXPANDED hides the spinner that expandPlaylist showed; a plain LOADED
                // result leaves the spinner as it is.
                if (Radio44754_PlaylistManager.BROADCAST_EXPANDED.equals(action)) {
                    hideRefreshProgress();
                }
            } else if (Radio44754_PlaylistManager.BROADCAST_NOT_LOADED.equals(action)) {
                // No usable saved list exists, so the manager is asked to build one from the
                // arrays.
                expandPlaylist();
            } else if (Radio44754_PlaylistManager.BROADCAST_ERROR.equals(action)) {
                hideRefreshProgress();
            } else if (isPlayingThisPlaylist()) {
                if ((BROADCAST + "STATE_CHANGED").equals(action)) {
                    updatePlaybackUi();
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                    refreshCacheStates();
                } else if ((BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(action)) {
                    setTrackTitle(intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
                } else if (intent.getStringExtra(EXTRA + "ERROR_MESSAGE") != null) {
                    setTrackTitle(intent.getStringExtra(EXTRA + "ERROR_MESSAGE"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The list layout holds a stub for the controls; the radio controls are inflated into it
        // before their buttons are looked up below.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        controls.setLayoutResource(R.layout.radio_controls);
        controls.inflate();
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        timeCurrentView = (TextView)findViewById(R.id.time_current);
        ActionBarHelper.applyThemeColor(getSupportActionBar(), ActionBarHelper.getDefaultThemeColor(this));
        ImageHelper.setImageResource((ImageView)findViewById(R.id.background_image), getResources(), R.drawable.radio44754_background_image);
        registerForContextMenu(getListView());
        if (savedInstanceState != null && savedInstanceState.getBoolean("ShowingTrackInfo")) {
            // The track info dialog was open; Android shows it again and onCreateDialog fills it.
            showingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
        }
        // Also kept for onCreateOptionsMenu, which drops the refresh item when this is false.
        playlistIsExpandable = Playlist.hasExpandableTracks(this, R.array.Radio44754_track_types, R.array.Radio44754_track_files);
        if (playlistIsExpandable) {
            // The saved list is used while under a day old; else PLAYLIST_NOT_LOADED expands it.
            Intent intent = new Intent(Radio44754_PlaylistManager.ACTION_LOAD, null, this, Radio44754_PlaylistManager.class);
            intent.putExtra(Radio44754_PlaylistManager.EXTRA_FILENAME, FILENAME);
            intent.putExtra(Radio44754_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            startService(intent);
        } else {
            // Without expandable entries the arrays map straight to tracks, so there is no round
            // trip through the manager and no file is saved.
            showPlaylist(newPlaylistBuilder().addTracks(this, R.array.Radio44754_track_files, R.array.Radio44754_track_titles, R.array.Radio44754_track_descriptions, R.array.Radio44754_track_types).build());
        }
        // While this screen is in front, the volume keys adjust music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private PlaylistBuilder newPlaylistBuilder() {
        // The mode is taken from the current list when one exists, so a rebuilt list keeps it;
        // otherwise it is sequential.
        return new PlaylistBuilder(this).setFolder(FOLDER).setType(PlaylistType.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName());
    }

    /**
     * Asks the manager to build the list from the arrays, expanding the playlist files they name,
     * and to save it; the result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(Radio44754_PlaylistManager.ACTION_EXPAND, null, this, Radio44754_PlaylistManager.class);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_PLAYLIST, newPlaylistBuilder().build());
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Radio44754_track_files);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Radio44754_track_titles);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio44754_track_descriptions);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Radio44754_track_types);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_FILENAME, FILENAME);
        intent.putExtra(Radio44754_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
        // The spinner shows now, or once the menu is created if it does not exist yet.
        showRefreshProgress();
    }

    /**
     * Shows the list, taking the service's instance when it holds the same tracks, and goes back
     * to the list position kept in onPause.
     */
    final void showPlaylist(Playlist newPlaylist) {
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        // Reusing the service's object keeps both sides on one instance, so current-track changes
        // made here reach the service; matches decides whether the two hold the same tracks.
        playlist = servicePlaylist != null && servicePlaylist.matches(newPlaylist) ? servicePlaylist : newPlaylist;
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        // The first list creates the adapter; later ones, such as a refreshed list, are swapped
        // into the existing adapter.
        if (adapter == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio44756));
        } else {
            adapter.setPlaylist(playlist);
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // The defaults of 0 and 0 put the list at the top when nothing has been saved yet.
        getListView().setSelectionFromTop(settings.getInt("listIndex", 0), settings.getInt("listTop", 0));
        updatePlaybackUi();
        refreshCacheStates();
    }

    final PlaylistMode getPlaybackMode() {
        // Returns SEQUENTIAL before any list is shown, for example when newPlaylistBuilder runs
        // during onCreate.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    final boolean isPlayingThisPlaylist() {
        // False while unbound or before any list is shown; otherwise it compares with whatever
        // list the service currently holds.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * While the service plays this list: title, elapsed time (updated every second while
     * playing, blinking while paused) and play or pause button.
     */
    final void updatePlaybackUi() {
        if (isPlayingThisPlaylist()) {
            // Drops any queued tick so that no pending update is left alongside the one run below.
            timeCurrentView.removeCallbacks(timeUpdater);
            if (audioService.hasTrack()) {
                setTrackTitle(audioService.getNowPlayingText());
                timeUpdater.run();
            } else {
                // With no track yet, the time reads 0:00 instead of keeping a stale value.
                setCurrentTimeText("0:00");
            }
            if (audioService.getState() == PlaybackState.Paused) {
                blinkTimer.start();
            } else {
                blinkTimer.stop();
                // Makes sure the time is visible once blinking has stopped.
                timeCurrentView.setVisibility(View.VISIBLE);
            }
            boolean playing = audioService.isPlaying();
            // Exactly one of the play and pause buttons is visible at a time.
            findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
            findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Brings the rows' cache states in line with the cache and playback services, in the
     * background; a run still going is cancelled first.
     */
    final void refreshCacheStates() {
        if (pendingTask != null) {
            // Only one sync runs at a time: each new request cancels the previous run.
            pendingTask.cancel(true);
        }
        pendingTask = new CacheSyncTask();
        // Set before execute, so the task has the activity as soon as it starts.
        pendingTask.radio = this;
        pendingTask.execute();
    }

    void setCurrentTimeText(String timeText) {
        timeCurrentView.setText(timeText);
    }

    private void setTrackTitle(String title) {
        ((TextView)findViewById(R.id.track_title)).setText(title);
    }

    // True when the audio cache holds a file for the uri.
    final boolean isCached(String uri) {
        // A null service or an empty path counts as not cached; a path counts only if its file is
        // present on disk.
        String path = audioCacheService != null ? audioCacheService.getPath(uri) : null;
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private void playTrack(int position) {
        // Does nothing while unbound, before a list is shown, or for an index outside the list.
        if (audioService != null && playlist != null && playlist.isValidIndex(position)) {
            // The service receives the list with this row as its current track, and the intent
            // carries the same index.
            playlist.setCurrentTrack(position);
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA + "TRACK_INDEX", position);
            // The same player type is sent with the binding intent in onStart.
            intent.putExtra(EXTRA + "PLAYER_TYPE", 3);
            startService(intent);
            Analytics.trackEvent("Radio", "Play", "Radio44754");
        }
    }

    private void sendCommand(String action) {
        // Only reached with a non-null audioService, because every caller checks it first.
        startService(new Intent(action, null, this, audioService.getClass()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        playTrack(position);
    }

    /**
     * Play starts the current row (the first when none is), prev and next act only while the
     * service plays this list.
     */
    @Override
    public void onClick(View view) {
        if (audioService != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // A current index of -1 means there is no current track, so play starts at row 0;
                // after a fresh list, play therefore starts the first station.
                playTrack(playlist != null && playlist.getCurrentTrackIndex() != -1 ? playlist.getCurrentTrackIndex() : 0);
            } else if (id == R.id.pause) {
                sendCommand(audioService.getPauseAction());
            } else if (id == R.id.stop) {
                sendCommand(audioService.getStopAction());
            } else if (isPlayingThisPlaylist()) {
                sendCommand(id == R.id.prev ? audioService.getRewindAction() : audioService.getSkipAction());
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        AudioItem audioItem = playlist != null ? playlist.getItem(position) : null;
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            // The row position is stored as the item id so onContextItemSelected can find the row
            // again; the group id marks the action.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Group 6 shows the wait dialog, whose onPrepareDialog starts reading the track info; group 4
     * shares "listening to" the row's title (and URI unless it is bundled).
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the row position set in onCreateContextMenu.
        AudioItem audioItem = playlist != null ? playlist.getItem(item.getItemId()) : null;
        if (audioItem == null) {
            return super.onContextItemSelected(item);
        }
        if (item.getGroupId() == 6) {
            trackInfoItem = audioItem;
            // onPrepareDialog for dialog 3 then starts the load, which reads trackInfoItem set
            // just above.
            showDialog(3);
        } else {
            // For example, the title and the URI joined by a space when the row allows sharing its
            // URI.
            String text = audioItem.shouldShareUri() ? audioItem.getTitle() + " " + audioItem.getUri() : audioItem.getTitle();
            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
            startActivity(shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text)));
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
        // Sharing, jumping to the current track, shuffle and repeat items are removed from this
        // screen.
        for (int id : new int[] {R.id.share, R.id.goto_current_track, R.id.shuffle_mode_on, R.id.shuffle_mode_off, R.id.repeat_mode_off, R.id.repeat_mode_single, R.id.repeat_mode_all}) {
            menu.removeItem(id);
        }
        if (!playlistIsExpandable) {
            menu.removeItem(R.id.refresh);
        }
        // findItem returns null once refresh was removed, and the spinner methods then leave the
        // menu alone.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A refresh started before the menu existed gets its spinner here.
        if (progressPending) {
            showRefreshProgress();
        }
        ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio44754");
            return true;
        }
        if (item.getItemId() == R.id.stop && audioService != null) {
            sendCommand(audioService.getStopAction());
            return true;
        }
        // Common menu items are tried first, then the superclass.
        return ActionBarHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    // Until the menu exists the spinner is kept pending.
    private void showRefreshProgress() {
        progressPending = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    final void hideRefreshProgress() {
        // Also clears the pending flag, so a menu created later shows no spinner.
        progressPending = false;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Dialog 0 asks to quit, 2 shows the track info and 3 waits while it is read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return DialogFactory.create(this);
        }
        if (id == 2) {
            // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the view
            // after creation.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            updateTrackInfoViews();
            // The dialog is created once and reused; onPrepareDialog refills it each later time it
            // is shown.
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this)).setOnCancelListener(new ClearFlagOnCancel(this)).create();
        }
        if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadingListener(this));
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            DialogFactory.prepare(dialog);
        } else if (id == 2) {
            updateTrackInfoViews();
        } else if (id == 3) {
            // onPrepareDialog runs every time the dialog is shown, so each showing of dialog 3
            // starts a new load.
            loadTrackInfo();
        }
    }

    /**
     * Reads trackInfoItem's info: a stream's status page, else an asset's or a file's tags. The
     * callbacks close the wait dialog and show dialog 2.
     */
    private void loadTrackInfo() {
        AudioItem audioItem = trackInfoItem;
        if (audioItem == null) {
            // The failure is posted rather than run directly, so it is handled after
            // onPrepareDialog has returned.
            handler.post(new UnableToGetInfoTask(this));
        } else if (audioItem.getTrackType().isLiveStream()) {
            StreamInfoTask task = new StreamInfoTask(new ShoutcastMetadataCallback(this, audioItem));
            trackInfoLoader = task;
            task.execute(audioItem.getUri());
        } else if (audioItem.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(new MediaMetadataCallback(this, audioItem));
            trackInfoLoader = task;
            try {
                String folder = playlist.getFolder();
                // For example, folder "x" and URI "a.mp3" open "x/a.mp3"; an empty folder opens
                // the URI as given.
                task.execute(getAssets().openFd(TextUtils.isEmpty(folder) ? audioItem.getUri() : folder + "/" + audioItem.getUri()));
            } catch (IOException e) {
                // A failed open clears both the loader and the item so no stale request is left,
                // then reports the error through the handler.
                trackInfoLoader = null;
                trackInfoItem = null;
                handler.post(new TrackInfoErrorTask(this, audioItem));
            }
        } else {
            FileInfoTask task = new FileInfoTask(new MediaMetadataCallback(this, audioItem));
            trackInfoLoader = task;
            task.execute(audioItem.getUri());
        }
    }

    /**
     * Fills the track info view; each empty part is hidden with its heading and line.
     */
    private void updateTrackInfoViews() {
        if (showingTrackInfo && trackInfoView != null) {
            ((TextView)trackInfoView.findViewById(R.id.title_text)).setText(TextUtils.isEmpty(trackInfoTitle) ? getString(R.string.track_has_no_title) : trackInfoTitle);
            String[] values = {trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription};
            for (int i = 0; i < values.length; i++) {
                // Part i owns TRACK_INFO_VIEWS entries 3i to 3i+2, with its text view at 3i+2; for
                // example, year (i=2) toggles entries 6 to 8 and sets its text on 8.
                for (int j = 3 * i; j < 3 * i + 3; j++) {
                    trackInfoView.findViewById(TRACK_INFO_VIEWS[j]).setVisibility(TextUtils.isEmpty(values[i]) ? View.GONE : View.VISIBLE);
                }
                ((TextView)trackInfoView.findViewById(TRACK_INFO_VIEWS[3 * i + 2])).setText(values[i]);
            }
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            // The scroll is posted so it runs after layout, when the restored offset can take
            // effect.
            scrollView.post(new ScrollToPositionTask(this, scrollView));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding with BIND_AUTO_CREATE creates each service if needed; the results arrive at the
        // two connection objects.
        Intent intent = new Intent("com.mivorio.dev304875.app305728.audio.action.START", null, this, AudioService.class);
        intent.putExtra(EXTRA + "PLAYER_TYPE", 3);
        bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        bindService(new Intent("com.mivorio.dev304875.app305728.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
        filter.addAction(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(BROADCAST + "ERROR");
        filter.addAction(Radio44754_PlaylistManager.BROADCAST_LOADED);
        filter.addAction(Radio44754_PlaylistManager.BROADCAST_NOT_LOADED);
        filter.addAction(Radio44754_PlaylistManager.BROADCAST_EXPANDED);
        filter.addAction(Radio44754_PlaylistManager.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        AudioCacheService.registerAppReceiver(this, receiver, filter);
    }

    // Keeps the first visible row and its offset for showPlaylist.
    @Override
    protected void onPause() {
        super.onPause();
        View first = getListView().getChildAt(0);
        // The first row's top edge is negative when it is partly scrolled out, so index 5 with top
        // -20 restores the same partial row.
        getPreferences(MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition()).putInt("listTop", first != null ? first.getTop() : 0).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when the dialog view exists, so onCreate restores only a dialog that
        // had actually been built.
        if (showingTrackInfo && trackInfoView != null) {
            outState.putBoolean("ShowingTrackInfo", true);
            outState.putString("TrackInfoTitle", trackInfoTitle);
            outState.putString("TrackInfoArtist", trackInfoArtist);
            outState.putString("TrackInfoAlbum", trackInfoAlbum);
            outState.putString("TrackInfoYear", trackInfoYear);
            outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
            outState.putString("TrackInfoDescription", trackInfoDescription);
            // Saves the live scroll offset, not the stored one, so the next instance reopens where
            // the user left the view.
            outState.putInt("TrackInfoScrollY", trackInfoView.findViewById(R.id.scrollview).getScrollY());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the receiver registration and both bindings from onStart, keeping every start and
        // stop pair balanced.
        unregisterReceiver(receiver);
        unbindService(playbackConnection);
        unbindService(cacheConnection);
        // Cleared on unbinding, so isCached reports nothing cached while the screen is stopped.
        audioCacheService = null;
        blinkTimer.stop();
        timeCurrentView.removeCallbacks(timeUpdater);
        if (pendingTask != null) {
            // The cancelled task is dropped, so refreshCacheStates starts fresh after the next
            // start.
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop does not touch the info loader; it is cancelled only here.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
        }
    }
}
