/*
 * Runs the radio list screen: it shows a playlist of tracks, drives a bound playback service and
 * an audio cache service, and offers per-track actions such as ringtone, share, track info and
 * cache downloads. onStart binds both services and registers three receivers, which then update
 * the package-visible fields declared here directly. The playlist is either built from resource
 * arrays in onCreate or, for expandable tracks, loaded or expanded by a separate manager service
 * whose result comes back by broadcast. Shuffle and repeat choices go to shared preferences, and
 * onPause saves the list scroll position and playback state. onStop unbinds the services and
 * unregisters the receivers.
 */
package com.mivorio.dev304875.app305728;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio44756 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Action bar color; -1 means not yet chosen, and onCreate then resolves it to the default
     * theme color.
     */
    int themeColor;
    /**
     * Read and written by the playback receiver as well; onStop clears seekBar so it is looked up
     * again after a restart.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title text shown; setTrackTitle sets it, it is kept in the instance state, and the
     * receivers compare it with the no-track string.
     */
    String statusText;

    /**
     * Refreshed from preferences on each onStart.
     */
    private SourceType sourceType;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast;
    /**
     * Content of the track info dialog (id 2), inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Current cache refresh run; it is cancelled before a new one starts and in onStop.
     */
    private CacheRefreshTask pendingTask;

    /**
     * Set through the playback service connection and cleared in onDestroy; uses are guarded by a
     * null check or by isPlayingThisPlaylist.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * True when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressPending;
    /**
     * Decides whether the options menu keeps the refresh item; it is set for expandable playlists
     * and kept in the instance state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Works with bindPending so that onStart and playTrack do not bind the playback service again
     * while a bind is in flight.
     */
    boolean serviceBound;
    private boolean bindPending;
    /**
     * Switches for the context menu entries: the ringtone, notification and alarm entries start
     * off and sharing starts on.
     */
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    private boolean showShareAction;
    /**
     * Added to list positions to form playlist indexes. It keeps its default of 0 here, so list
     * position 3 is playlist index 3.
     */
    private int listOffset;
    /**
     * List scroll state saved in onSaveInstanceState and applied once, in the next onResume.
     */
    private Parcelable listState;

    boolean blinkVisible;

    /**
     * Track info shown by the info dialog; kept across recreation in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for the progress dialog (id 3); onDestroy clears it.
     */
    AudioItem trackInfoItem;
    /**
     * Scroll offset of the info dialog's text, restored after recreation.
     */
    int trackInfoScrollY;
    /**
     * Running info fetch, kept so onDestroy can cancel it.
     */
    Cancellable trackInfoTask;

    /**
     * Whether the info dialog is showing; it decides if onPrepareDialog fills the dialog and if
     * its scroll offset is saved.
     */
    boolean showingTrackInfo;
    boolean cacheBound;
    private Radio44756$AudioServiceReceiver audioServiceReceiver;
    private Radio44756$SetRingtoneReceiver setRingtoneReceiver;
    private Radio44756$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Whether the track arrays hold expandable tracks. It decides between a manager-loaded and a
     * directly built playlist, and it gates reloading in onRestart and saving in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * Marks a configuration change, from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    AudioCacheStore cacheStore;

    /**
     * The playlist the list shows. The playlist-manager receiver replaces it, and it is handed to
     * the playback service when play starts.
     */
    Playlist currentPlaylist;

    /**
     * Main-thread handler used to post the track info error and toast runnables.
     */
    private final Handler handler = new Handler();

    /**
     * Repeats a ControlVisibilityBlinker while paused; the receivers start and stop it.
     */
    RepeatingTimer blinkTimer;

    private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * updateNowPlaying posts this updater with a one second delay while the service is playing.
     */
    Runnable progressUpdater = new PlaybackProgressUpdater(this);

    /**
     * Defaults in place before onCreate: stream source, sharing on, ringtone-type actions off, and
     * a blink timer built early so a receiver can start or stop it before any view exists.
     */
    public Radio44756() {
        themeColor = -1;
        sourceType = SourceType.STREAM;
        toast = null;
        serviceBound = false;
        bindPending = false;
        canSetRingtone = false;
        canSetNotification = false;
        canSetAlarm = false;
        canShare = true;
        showShareAction = false;
        blinkVisible = false;
        blinkTimer = new RepeatingTimer(new ControlVisibilityBlinker(this));
    }

    /**
     * Builds "title (album, artist, year)" with missing parts and their commas dropped, appends
     * the uri when the item asks for it, and wraps the result in the listening_to string. Example:
     * title Song, no album, artist Band, year 1999 gives Song (Band, 1999). With no title the uri
     * alone is used, and a null item formats listening_to with an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String statusText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                statusText = title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    // Parentheses are added only when at least one of album, artist or year is
                    // non-empty, so a bare title gets no empty brackets.
                    statusText = statusText + " (";
                    if (hasAlbum) {
                        statusText = statusText + album;
                        if (hasArtist) {
                            statusText = statusText + ", " + artist;
                        }

                        if (hasYear) {
                            statusText = statusText + ", " + year;
                        }
                    } else if (hasArtist) {
                        statusText = statusText + artist;
                        if (hasYear) {
                            statusText = statusText + ", " + year;
                        }
                    } else if (hasYear) {
                        statusText = statusText + year;
                    }

                    statusText = statusText + ")";
                }

                if (audioItem.shouldShareUri()) {
                    if (statusText.length() > 0) {
                        statusText = statusText + " ";
                    }

                    statusText = statusText + audioItem.getUri();
                }
            } else {
                // Without a title the uri stands in, and shouldShareUri is not consulted.
                title = audioItem.getUri();
                if (title != null && title.length() > 0) {
                    statusText = audioItem.getUri();
                }
            }
        }

        return this.getString(R.string.listening_to, statusText);
    }

    /**
     * Asks the playlist manager service to build the playlist from the track resource arrays,
     * which go in as extras beside a playlist that has no tracks added, and to save it after
     * expanding. Refresh progress is then shown until the PLAYLIST_EXPANDED or ERROR broadcast
     * hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.EXPAND", null, this, Radio44756_PlaylistManager.class);
        PlaylistMode playbackMode = this.getPlaybackMode();
        Playlist playlist = (new PlaylistBuilder(this)).setFolder("Radio44756/radio_playlist_305728_304875_44756").setType(PlaylistType.AUTOMATIC).setPlaylistMode(playbackMode).setRepeatMode(RepeatMode.OFF).setActivityClassName(this.getClass().getName()).build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44756_track_files);
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44756_track_titles);
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44756_track_descriptions);
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44756_track_types);
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44756_playlist.json");
            intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * Asks the manager service to load the saved JSON with maxAgeMillis as the age limit. The
     * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver fall
     * back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.LOAD", null, this, Radio44756_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44756_playlist.json");
        intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Resolves the mode in this order: stored preference, current playlist, playback service, then
     * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
     */
    final PlaylistMode getPlaybackMode() {
        String storedMode = this.getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode type = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
        if (type == null) {
            if (this.currentPlaylist != null) {
                type = this.currentPlaylist.getPlaylistMode();
            } else if (this.audioService != null) {
                type = this.audioService.getPlaylistMode();
            } else {
                type = PlaylistMode.SEQUENTIAL;
            }
        }

        return type;
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls to the first row and offset saved by savePlaybackState and starts a cache refresh. A
     * null list view does nothing. The scroll is restored on every call, so each playlist
     * broadcast also returns to the saved position.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.currentPlaylist, R.layout.audio_list_row_radio44756);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.currentPlaylist);
                }
            }

            // Scroll position lives in the activity's own preferences, separate from the shared
            // file that holds the mode settings.
            SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            this.refreshCacheStates();
        }
    }

    /**
     * Brings the rows' cache states in line with the cache and playback services, in the
     * background; a run still going is cancelled first.
     */
    final void refreshCacheStates() {
        if (this.pendingTask != null) {
            // cancel(true) may interrupt a run still in progress; a finished task ignores it.
            this.pendingTask.cancel(true);
        }

        this.pendingTask = new CacheRefreshTask();
        // The task reaches the activity through this field, which is set before execute.
        this.pendingTask.radio = this;
        this.pendingTask.execute();
    }

    /**
     * Sends currentPlaylist as it stands, including mode, repeat and current track, to the manager
     * to write to the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.action.SAVE", null, this, Radio44756_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44756_playlist.json");
        intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", this.currentPlaylist);
        this.startService(intent);
    }

    /**
     * Applies the mode to both the shown playlist and the service's playlist, which can be
     * different objects. It then stores the mode under PLAYLIST_MODE, so getPlaybackMode returns
     * it for later loads. A null or empty toast text shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastString) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setPlaylistMode(mode);
        }

        Playlist audioServicePlaylist = null;
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        }

        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes before returning, so a getPlaybackMode call straight after sees
                // the new value.
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            this.showToast(toastString);
        }

    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode through its own setter
     * rather than through its playlist. Loaded and expanded playlists still start with repeat OFF,
     * whatever is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.currentPlaylist != null) {
            this.currentPlaylist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            this.showToast(toastString);
        }

    }

    /**
     * Creates the Toast on first use and then only changes its text and shows it again.
     */
    private void showToast(String toastString) {
        if (toastString != null && toastString.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(toastString);
                this.toast.show();
            }
        }

    }

    /**
     * Handles the control buttons. Play gives the shown playlist to the service and starts it at
     * the current index, or 0 without a playlist. Prev and next go to the service only when it is
     * on this playlist; otherwise they just move the local current track and redraw. The shuffle
     * box toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The playlist is set and refreshed on every press, so play switches the
                    // service to this screen's list even when it held another.
                    this.audioService.setPlaylist(this.currentPlaylist);
                    this.audioService.refreshPlaylist();
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev304875.app305728.extra.TRACK_INDEX", this.currentPlaylist != null ? this.currentPlaylist.getCurrentTrackIndex() : 0);
                    // Passes the same PLAYER_TYPE value, 3, that onStart passes when binding.
                    intent.putExtra("com.mivorio.dev304875.app305728.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio44756");
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist being true guarantees audioService is non-null here.
                if (this.isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.currentPlaylist != null) {
                    this.currentPlaylist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.currentPlaylist != null) {
                    this.currentPlaylist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the next press from it
                // turns shuffle off.
                if (this.getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, and setRepeatMode then only
                // updates the service and the stored preference.
                RepeatMode repeatMode = this.currentPlaylist != null ? this.currentPlaylist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Groups 1 to 3 set a ringtone, notification sound or alarm sound, and 4 shares. Group 6 opens
     * track info. Groups 11 to 13 download with or without autoplay, or cancel a download, and 14
     * and 15 play. Groups 16 and 17 pause or stop, 18 clears a cache entry and 19 deletes the
     * cached file. An item id of -1 and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // The item id holds the list position; the group id selects the action.
            int trackIndex = this.listOffset + itemId;
            // onCreateContextMenu here adds only groups 1 to 4 and 6; the other groups handled
            // below need items added elsewhere.
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetRingtone) {
                        this.setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.canSetNotification) {
                        this.setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.canSetAlarm) {
                        // Group 3 maps to TYPE_ALARM; getRingtoneTypeName throws on tone type 3.
                        this.setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.canShare) {
                        Intent shareIntent;
                        if (this.currentPlaylist != null) {
                            AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                            if (audioItem != null) {
                                String shareText = this.buildNowPlayingText(audioItem);
                                // When the built text is empty, the activity title is shared
                                // instead.
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeColor));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                        // Live streams and uncacheable items are skipped. A bound cache service
                        // downloads directly; otherwise the same request goes out as a DOWNLOAD
                        // intent with AUTOPLAY true.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio44756");
                        }
                    }
                    break;
                case 12:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                                // break leaves the switch, so the intent is built only when no
                                // cache service is bound.
                                break;
                            }

                            Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (this.currentPlaylist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 act the same: play the row and record the event.
                    this.playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio44756");
                    break;
                case 15:
                    this.playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio44756");
                    break;
                case 16:
                    // Pause and stop act only when the row is the service's current track on this
                    // playlist. The playlist is refreshed and auto-advance turned off before the
                    // service intent is sent.
                    if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentTrack(trackIndex)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoAdvance(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentTrack(trackIndex)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoAdvance(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // If the row is the track being played, the player is released before its cache
                // entry is cleared. Otherwise an entry is cleared only when a cache service is
                // bound. The list is redrawn whenever either happened.
                case 18:
                    if (this.audioService != null && this.currentPlaylist != null) {
                        boolean changed;
                        if (this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentTrack(trackIndex)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoAdvance(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItem(this.currentPlaylist.getUriAt(trackIndex), 0, CacheItemState.NONE);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItem(this.currentPlaylist.getUriAt(trackIndex), 0, CacheItemState.NONE);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                                // As with group 12, the DELETE intent is sent only when no cache
                                // service is bound.
                                break;
                            }

                            Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result at once, without setting handled.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * True when the service holds this screen's playlist, whether it is playing, paused or
     * stopped; false while either side is null.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.currentPlaylist != null ? this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) : false;
    }

    /**
     * Pause shows in place of play only when playing is true and the service is on this playlist.
     * The buttons are looked up lazily because they live in the inflated controls stub.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause replaces play only when both hold; a stopped or foreign-playlist service always
        // shows play.
        boolean thisPlaylist = playing && this.isPlayingThisPlaylist();
        ImageButton button;
        if ((button = this.playButton) == null) {
            this.playButton = button = (ImageButton)this.findViewById(R.id.play);
        }

        if (button != null) {
            if (thisPlaylist) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }

        if ((button = this.pauseButton) == null) {
            this.pauseButton = button = (ImageButton)this.findViewById(R.id.pause);
        }

        if (button != null) {
            if (thisPlaylist) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A row tap plays that track; with listOffset 0, tapping position 2 plays playlist index 2.
     * Negative positions are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int offsetPosition = this.listOffset + position;
        if (offsetPosition >= 0) {
            this.playTrack(offsetPosition);
            Analytics.trackEvent("Radio", "Play", "Radio44756");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Marks the track current, then switches the service to this playlist and plays from position
     * with auto-advance off. The item is read from the adapter, so position is a list position.
     * Clearing trackTitleView makes the next updateNowPlaying set the title again. When not yet
     * marked bound it binds with the play intent; otherwise it refreshes the now-playing display
     * at once.
     */
    private void playTrack(int position) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentTrack(position);
        }

        AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoAdvance(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev304875.app305728.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindPending = true;
                this.bindService(intent, this.playbackConnection, BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }

    }

    /**
     * Looks up the time view lazily because it lives in the inflated controls; the playback
     * receiver calls this as well.
     */
    void setCurrentTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }

    }

    /**
     * Acts only when the service is on this playlist. With a track loaded it sets the title if the
     * title view was cleared, shows the formatted position, or 0:00 when the position is -1, and
     * schedules progressUpdater one second later while playing. The updater is not scheduled when
     * the time view was not found. The play and pause buttons always follow isPlaying.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            int position;
            if (this.audioService.hasTrack()) {
                // A null trackTitleView marks a title that needs refreshing; playTrack and onStop
                // clear it.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    this.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.setCurrentTimeText("0:00");
                }

                boolean playing = this.audioService.isPlaying();
                if (playing && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setCurrentTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Records the first visible row and its top offset. For example, row 5 scrolled 12 pixels up
     * saves listIndex 5 and listTop -12, which updateListAdapter passes back to
     * setSelectionFromTop. Playback state and current index are saved only when there is a
     * playlist.
     */
    private void savePlaybackState() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (this.currentPlaylist != null) {
                    editor.putString("playerState", this.currentPlaylist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.currentPlaylist.getCurrentTrackIndex());
                }

                editor.commit();
            }
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the coming configuration change; onPause resets the flag.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The radio controls are inflated into the music_controls stub. NO_ID keeps the id
        // given in the radio_controls layout. If inflation yields no view, the stub is hidden.
        ViewStub controlStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlsView = controlStub.inflate();
            if (controlsView == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        // The buttons exist only once the stub above is inflated, so they are looked up after it.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        Analytics.startSession(this);
        // themeColor is still -1 here on a new instance, so the default is applied once.
        if (this.themeColor == -1) {
            this.themeColor = ActionBarHelper.getDefaultThemeColor(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setUpEnabled(actionBar, false);
            ActionBarHelper.applyThemeColor(actionBar, this.themeColor);
        }

        ListView lv = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(lv);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageHelper.setImageResource(this.backgroundImage, this.getResources(), R.drawable.radio44756_background_image);
        }

        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        // hasTrackInfo starts from showingTrackInfo, which is false on a new instance. After a
        // restore it is true when an info fetch or the info dialog was active.
        boolean hasTrackInfo = this.showingTrackInfo;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hasTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A saved title is shown at once, before the playback service is bound.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager service is idle, expandable track lists load the saved JSON. The age
        // limit is 24 hours, or 0 when track info is being restored. Other lists
        // are built directly from the resource arrays.
        if (!Radio44756_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.hasExpandableTracks(this, R.array.Radio44756_track_types, R.array.Radio44756_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis = !this.showingTrackInfo && !hasTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                this.loadPlaylist(maxAgeMillis);
            } else {
                this.currentPlaylist = (new PlaylistBuilder(this)).setFolder("Radio44756/radio_playlist_305728_304875_44756").addTracks(this, R.array.Radio44756_track_files, R.array.Radio44756_track_titles, R.array.Radio44756_track_descriptions, R.array.Radio44756_track_types).setType(PlaylistType.AUTOMATIC).setPlaylistMode(this.getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(this.getClass().getName()).build();
                this.updateListAdapter(lv);
            }
        } else {
            // While the manager is busy, its current load or expansion answers by broadcast. Only
            // a fresh start works out expandability here, because a restore has already read it
            // from the bundle.
            if (savedInstanceState == null) {
                this.playlistIsExpandable = Playlist.hasExpandableTracks(this, R.array.Radio44756_track_types, R.array.Radio44756_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }

            if (Radio44756_PlaylistManager.isExpanding(this)) {
                // Expansion still running: show the spinner, or remember the request until the
                // refresh item exists.
                this.showProgress();
            }
        }

        // The volume keys adjust music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        StartupTasks.run(this);
    }

    /**
     * Builds the row menu only for a valid playlist index. The item id is the list position, which
     * onContextItemSelected adds listOffset to again, and the group id chooses the action. The
     * track info entry is offered only when the row has an item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = info.position + this.listOffset;
        if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(trackIndex)) {
            AudioItem audioItem = this.currentPlaylist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.canSetRingtone) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.canSetNotification) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.canSetAlarm) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Id 0 comes from DialogFactory, 2 is the track info dialog and 3 the indeterminate progress
     * shown while info is fetched for context group 6. Id 1 and unknown ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                // trackInfoView points at the view of the most recently created info dialog, which
                // onPrepareDialog fills.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissFlagListener(this)).setOnCancelListener(new DialogCancelFlagListener(this)).create();
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadDialogCancelListener(this));
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // showShareAction keeps its false default in this class, so the share item is removed and
        // sharing goes through the context menu.
        if (this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu);
        // The refresh item is kept so showProgress can put a spinner in it; a progress request
        // made before the menu existed is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending info fetch and drops the background drawables. audioService is cleared so
     * later null checks treat the service as gone.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * The shuffle items set the mode but report unhandled, so ActionBarHelper and super still see
     * them. The repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the refreshed list returns to it through
                // updateListAdapter.
                this.savePlaybackState();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio44756");
                Analytics.logEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                Intent shareIntent = this.buildShareIntent();
                this.startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.currentPlaylist != null && this.currentPlaylist.getCurrentTrackIndex() != -1) {
                    // A list position is the track index minus listOffset.
                    this.getListView().setSelection(this.currentPlaylist.getCurrentTrackIndex() - this.listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
        }

        if (!handled) {
            handled = ActionBarHelper.handleCommonMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Scroll position and playback state are saved on every pause, so they survive the activity
     * being killed.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pause();
        ActivityTracker.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.configChanging = false;
    }

    /**
     * Starts SetRingtoneService for the track. This needs mounted external storage and a valid
     * index; live streams are refused. toneType must be a ringtone, notification or alarm type,
     * because the error messages call getRingtoneTypeName.
     */
    private void setAsRingtone(int trackIndex, int toneType) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (this.currentPlaylist != null) {
                AudioItem audioItem = null;
                if (this.currentPlaylist.isValidIndex(trackIndex)) {
                    audioItem = this.currentPlaylist.getItem(trackIndex);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(toneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
                        // Ringtones are refused only on devices reporting no phone, and a missing
                        // TelephonyManager counts as a phone. Notification and alarm sounds are
                        // allowed either way.
                        boolean cellularConnection = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (cellularConnection || toneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_TYPE", toneType);
                            this.startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(toneType)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps RingtoneManager's ringtone, notification and alarm types to display names. 3 and
     * any other value throw IllegalArgumentException.
     */
    private String getRingtoneTypeName(int toneType) {
        String toneName;
        switch(toneType) {
            case RingtoneManager.TYPE_RINGTONE:
                toneName = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                toneName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                toneName = this.getString(R.string.alarm_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + toneType);
        }

        return toneName;
    }

    /**
     * Prefers the service's now-playing text when it has a track, skipping the no-track string,
     * and adds the uri when the item asks for it. Otherwise it describes the playlist's current
     * item, and with nothing else it uses the activity title. The service branch is taken for any
     * loaded track, even one from another playlist.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, title);
            }

            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }

                shareText = shareText + audioItem.getUri();
            }
        } else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentTrackIndex() != -1) {
            AudioItem audioItem = this.currentPlaylist.getCurrentItem();
            shareText = this.buildNowPlayingText(audioItem);
        }

        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getActivityTitle(this, this.themeColor);
            shareText = this.getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Puts a spinner in the refresh item if it exists; otherwise it records the request in
     * progressPending for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    /**
     * Clears the pending flag even without a menu item, so a later onCreateOptionsMenu shows no
     * stale spinner.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * For the info dialog (2), sets the title or a no-title text and shows each artist, album,
     * year, shoutcast and description row with its line and heading only when its text is
     * non-empty. For the progress dialog (3), starts a metadata task for the chosen item: stream
     * info for live streams, asset info for bundled assets and file info otherwise. Id 0 is
     * prepared by DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                View headingView;
                TextView textView;
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                lineView = this.trackInfoView.findViewById(R.id.album_line);
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                lineView = this.trackInfoView.findViewById(R.id.year_line);
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                lineView = this.trackInfoView.findViewById(R.id.description_line);
                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The restore is posted to the scroll view so it runs after the new text
                        // is laid out.
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    LiveMetadataCallback callback = new LiveMetadataCallback(this, audioItem);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    // Kept in trackInfoTask so onDestroy can cancel the fetch.
                    this.trackInfoTask = task;
                    task.execute(new String[]{audioItem.getUri()});
                } else {
                    MediaMetadataUpdater callback = new MediaMetadataUpdater(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.trackInfoTask = task;

                        try {
                            String fileName = audioItem.getUri();
                            String folder = this.currentPlaylist.getFolder();
                            // Asset paths are relative to the playlist folder when one is set;
                            // folder F and uri a.mp3 open F/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(fileName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoErrorUpdater(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // A missing item posts a toast and logs the error.
                if (this.handler != null) {
                    this.handler.post(new UnableToGetInfoToast(this));
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, acts on the manager's last status: EXPANDED starts a new expansion,
     * SAVED a load limited to one day, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistIsExpandable) {
            ActivityTracker.restart();
            LoadStatus status = Radio44756_PlaylistManager.getStatus(this);
            if (status == LoadStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == LoadStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is kept until onResume, by which point the adapter may already be set.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the current scroll position.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Saves the list state and all track info fields. The dialog's scroll offset is read only
     * while the dialog is showing and its view exists; otherwise it is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service unless it is bound or a bind is pending, binds the cache service
     * unless it is bound, and registers each receiver that is not yet registered. It then
     * refreshes the now-playing display, which does nothing until audioService is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyThemeColor(this.getSupportActionBar(), this.themeColor);
        this.sourceType = PodcastPreferences.getSourceType(this);
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent intent = new Intent("com.mivorio.dev304875.app305728.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev304875.app305728.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playbackConnection, BIND_AUTO_CREATE);
        }

        if (!this.cacheBound) {
            this.bindService(new Intent("com.mivorio.dev304875.app305728.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev304875.app305728.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev304875.app305728.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev304875.app305728.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev304875.app305728.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev304875.app305728.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio44756$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev304875.app305728.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio44756$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio44756$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.playlistManagerReceiver, filter);
            }
        }

        this.updateNowPlaying();
        Analytics.trackScreen(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache refresh, unbinds both services and unregisters the receivers. View references are
     * cleared so they are looked up again, and the refresh spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistIsExpandable && !Radio44756_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        if (this.serviceBound) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            // bindPending is reset so the next onStart binds again.
            this.bindPending = false;
        }

        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        ActivityTracker.stop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * statusText is updated even when no title view is found, so the text still reaches the
     * instance state.
     */
    void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }

    }

    // True when the audio cache holds a local file for the given uri.
    final boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }
}
