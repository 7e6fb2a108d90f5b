/*
 * Runs the radio screen: a list of tracks, either built from resources or loaded by a playlist
 * manager service, with play, pause, stop, previous, next, shuffle and repeat controls that drive
 * a playback service through start intents. onStart binds the playback and cache services and
 * registers three receivers. onStop saves the list when needed, cancels the background cache-state
 * task, unbinds the services and unregisters the receivers. Package-level fields such as playlist,
 * audioService, seekBar and statusText are shared with the receivers and helper classes, which
 * update the screen from service broadcasts. Context menus offer ringtone, share, track info,
 * download and cache actions, and dialogs show track details fetched in the background.
 */
package com.mivorio.dev304875.app305728;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; onClick also
 * handles the prev, next, shuffle and repeat ids.
 */
public class Radio44757 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means "not resolved yet"; onCreate asks ActionBarHelper for the colour only while the field
	 * still holds -1.
	 */
	private int themeColor = -1;

	private SourceType sourceType = SourceType.STREAM;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private MenuItem refreshMenuItem;

	/**
	 * The list this screen shows. It is null until onCreate builds it or a PLAYLIST_LOADED or
	 * PLAYLIST_EXPANDED broadcast delivers it, and the receivers replace it directly.
	 */
	Playlist playlist;
	/**
	 * Checked for null before most uses; while it is null, play, pause and stop do nothing and the
	 * playback UI is not updated.
	 */
	AudioService audioService;
	/**
	 * Guards against binding the cache service twice; onStop unbinds only when this is true.
	 */
	boolean cacheBound;
	/**
	 * When this is null, download and delete fall back to start intents sent to AudioCacheService,
	 * while cancel and cache reset do nothing.
	 */
	AudioCacheService audioCacheService;

	private Radio44757$AudioServiceReceiver audioServiceReceiver;
	private Radio44757$SetRingtoneReceiver setRingtoneReceiver;
	private Radio44757$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * shareEnabled controls the action-bar share item, and shareAllowed controls the context-menu
	 * share entry and its handler.
	 */
	private boolean shareEnabled = false;
	private boolean shareAllowed = true;

	/**
	 * serviceBound records a live binding, and serviceBindRequested stops onStart from binding
	 * again while a bind is still pending; onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	
	/**
	 * Each flag gates both adding its context-menu entry and acting on that entry in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;

	private boolean progressPending;
	/**
	 * needRefreshAction keeps the refresh item in the options menu. playlistExpandable records
	 * that the track resources contain expandable tracks, which routes the list through the
	 * manager service. Both are saved in the instance bundle.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when the activity is retained for a configuration change, and cleared in onPause.
	 */
	private boolean configurationChanging;

	/**
	 * Added to list row positions to get playlist indices, and subtracted when a playlist index is
	 * turned back into a row to select.
	 */
	private int listOffset;
	/**
	 * Scroll state taken in onSaveInstanceState, read in onRestoreInstanceState, applied once in
	 * onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the receiver
	 * compares it with the no-track string.
	 */
	String statusText;

	AudioCacheStore cacheStore;

	/**
	 * The item whose details dialog 3 fetches; it is set before showDialog(3) and saved under
	 * GettingTrackInfo while non-null.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running details fetch, cancelled in onDestroy.
	 */
	Cancellable trackInfoTask;
	/**
	 * Details that dialog 2 displays; they are saved and restored with the instance state so the
	 * dialog can be filled again after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * While this is false, onPrepareDialog leaves dialog 2's view as it is.
	 */
	boolean showingTrackInfo;
	/**
	 * Dialog 2's scroll offset, written in onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;

	private View trackInfoView;

	/**
	 * Runs AltControlVisibilityBlinker repeatedly between startBlinking and stopBlinking.
	 */
	RepeatingTimer blinkTimer;
	/**
	 * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater;

	boolean blinkVisible;	
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * A single Toast reused by showToast, so quick shuffle or repeat changes replace its text
	 * instead of queueing separate messages.
	 */
	private Toast toast;

	private ServiceConnection audioServiceConnection;
	private ServiceConnection audioCacheServiceConnection;

	/**
	 * Created with the activity; it posts the track-info error and missing-item runnables.
	 */
	private final Handler handler = new Handler();

	private ImageView backgroundImage;

	/**
	 * Builds the service connections, the blink timer and the progress updater at construction, so
	 * they exist before onCreate and onStart use them.
	 */
	public Radio44757() {
		toast = null;
		audioServiceConnection = new AltPlaybackServiceConnection(this);
		audioCacheServiceConnection = new AltCacheServiceConnection(this);
		blinkVisible = false;
		blinkTimer = new RepeatingTimer(new AltControlVisibilityBlinker(this));

		progressUpdater = new AltPlaybackProgressUpdater(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Tells the tracker before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is handed this screen's list before the play intent, so a tap
					// plays from this playlist even if the service held another one.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback starts at the list's current track, or at index 0 when there is no
					// playlist.
					intent.putExtra("com.mivorio.dev304875.app305728.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.mivorio.dev304875.app305728.extra.PLAYER_TYPE", 3);
					startService(intent);
					
					Analytics.trackEvent("Radio", "Play", "Radio44757");
				}
			} else if (id == R.id.pause) {
				// Pause and stop are sent to the service as start intents whatever list it holds;
				// with no service they do nothing.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, the move is sent to it. Otherwise only the
				// list's own current track moves and the rows are redrawn, without starting
				// playback.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL counts as on, so
				// the next tap switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no
				// playlist it starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			position += listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setItemAs(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundAllowed) {
						setItemAs(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundAllowed) {
						setItemAs(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				// The share text comes from describeItem, with the activity title as the fallback
				// when that text is empty.
				case 4:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String txtShare = describeItem(selectedItem);
								if (txtShare.length() == 0) {
									txtShare = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, txtShare);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Stores the row's item and shows progress dialog 3; onPrepareDialog for id 3
				// starts the fetch.
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							trackInfoItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				// Download-and-play applies only to cacheable items that are not live streams. A
				// bound cache service is called directly; otherwise a DOWNLOAD intent carrying the
				// same URI and autoplay flag starts it.
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio44757");
						}
					}
					break;
				// Same as group 11, except the autoplay flag is false.
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio44757");
					break;
				case 15:
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio44757");
					break;
				// Pause and stop apply only when the row is the service's current track in this
				// list. Auto-advance is turned off before the intent is sent.
				case 16:
					if (audioService != null) {
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoAdvance(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null) {
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoAdvance(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 18:
					// Resets the service only when the row is the service's current track in this
					// list. Either branch clears that URI's cache entry, and the list is
					// redrawn only if one of them ran.
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoAdvance(false);
							audioService.releasePlayer();
							changed = true;
							if (audioCacheService != null) {
								audioCacheService.setItem(playlist.getUriAt(position), 0, CacheItemState.NONE);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setItem(playlist.getUriAt(position), 0, CacheItemState.NONE);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes the row's cached file, either directly or through a DELETE intent when
				// the cache service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(selectedItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305728.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts and dropping the brackets when
	 * all three are empty, then appends the URI when the item allows it. Without a title, only the
	 * URI is used. For example, title "Song" with only album "B" gives "Song (B)". The result is
	 * wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				result = title;
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasAlbum) {
						result += album;
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				// The URI follows the title text, separated by one space.
				if (item.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The radio control layout is inflated into the stub before the buttons are looked up, so
		// findViewById can find play, pause and stop.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id given in their own layout.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				// A stub that produced no view is hidden.
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) { 
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.startSession(this);

		if (themeColor == -1) themeColor = ActionBarHelper.getDefaultThemeColor(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setUpEnabled(actionBar, false);
			ActionBarHelper.applyThemeColor(actionBar, themeColor);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.setImageResource(backgroundImage, getResources(), R.drawable.radio44757_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// semi-transparent dark grey over the background image
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;
		// Restores what onSaveInstanceState wrote. A saved trackInfoItem means a details fetch was
		// under way, which makes the playlist load below use a maximum age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the saved text back into both the title view and statusText.
				setTrackTitle(statusText);
			}
			// The bundle key "StartProgressWhenActionReady" holds progressPending;
			// onSaveInstanceState writes the same key.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		PlaylistMode playlistMode = getPlaylistMode();

		// While the manager is already loading or expanding, no new request is sent here; the
		// receiver registered in onStart handles its result.
		if (Radio44757_PlaylistManager.isLoadingOrExpanding(this)) {

			// On a fresh start the expandable flag is computed here; after recreation it came from
			// the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio44757_track_types, R.array.Radio44757_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion in progress gets its spinner back, or sets progressPending if the menu
			// does not exist yet.
			if (Radio44757_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		} else {

			playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio44757_track_types, R.array.Radio44757_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Loads the saved list with a one-day maximum age, or with 0 when track info is
				// being fetched or shown.
				loadPlaylist(gettingTrackInfo || showingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// A list without expandable tracks is built directly from the resource arrays,
				// with the stored shuffle mode and repeat set to OFF, and is shown at once.
				playlist = new PlaylistBuilder(this).setFolder("Radio44757/radio_playlist_305728_304875_44757").addTracks(this, R.array.Radio44757_track_files, R.array.Radio44757_track_titles, R.array.Radio44757_track_descriptions, R.array.Radio44757_track_types).setType(PlaylistType.AUTOMATIC).setPlaylistMode(playlistMode).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
				refreshList(listView);
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		StartupTasks.run(this);
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

        @Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;

		switch (id) {

		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
			.setOnCancelListener(new TrackInfoCancelListener(this))
			.create();
			break;

		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Share stays only when shareEnabled, and refresh only when needRefreshAction. A refresh that
	 * began before the menu existed (progressPending) gets its spinner here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareEnabled) {
			com.actionbarsherlock.view.MenuItem miShare = menu.findItem(R.id.share);
			if (miShare != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)miShare.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);			
		}

		ActionBarHelper.addCommonMenuItems(inflater, menu);
		
		if (needRefreshAction) {
			// The item is kept so that showRefreshProgress and hideRefreshProgress can swap its
			// action view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// Cancels any details fetch that is still running.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		// Detaches the background image drawables before the view reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Radio", "Play", "Radio44757");
		}
		super.onListItemClick(l, v, position, id);
	}
		
        /**
         * The shuffle items report unhandled after setting the mode, so ActionBarHelper and super
         * still see them. Repeat items do the same when there is no playlist.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                case R.id.stop:
                        if (audioService != null) {
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                case R.id.refresh:
                        // Saves the list scroll first, so the refreshList that follows an
                        // expansion restores it.
                        savePlaybackState();
                        expandPlaylist();
                        Analytics.trackEvent("Radio", "Refresh", "Radio44757");
                        Analytics.logEvent("Radio", "Refresh", null);
                        break;
                case R.id.share:
                     startActivity(createShareIntent());
                     break;
                case R.id.shuffle_mode_on:
                        setPlaylistMode(PlaylistMode.SHUFFLE, null);
                	    handled = false;
                        break;
                case R.id.shuffle_mode_off:
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                	    handled = false;
                        break;
                case R.id.repeat_mode_off:
                        if (playlist != null) {
                                setRepeatMode(RepeatMode.OFF, null);
                        } else {
                        	handled = false;
                        }
                        break;
                case R.id.repeat_mode_single:
                        if (playlist != null) {
                                setRepeatMode(RepeatMode.ONE_TRACK, null);
                        } else {
                        	handled = false;
                        }
                        break;
                case R.id.repeat_mode_all:
                        if (playlist != null) {
                                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        } else {
                        	handled = false;
                        }
                        break;
                case R.id.goto_current_track:
                        if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
                                // Turns the playlist index back into a row by subtracting
                                // listOffset.
                                getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
                        } else {
                                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        }
                    handled = true;
                	break;
                default:
                    handled = false;
                    break;
                }

                if (!handled) {
                	handled = ActionBarHelper.handleCommonMenuItem(this, item);
                	if (!handled) {
                    	handled = super.onOptionsItemSelected(item);
                	}
                }
                
                return handled;
        }
        
        @Override
	protected void onPause() {

		ActivityTracker.pause();
		ActivityTracker.onPause(this);

		super.onPause();

		// Stores the scroll position and playback state each time the activity leaves the
		// foreground.
		savePlaybackState();

		configurationChanging = false;
	}

    /**
     * Dialog 2: each section's heading, line and text are hidden when the value is null or empty.
     * Dialog 3: the fetch runs as a StreamInfoTask, an AssetInfoTask or a
     * FileInfoTask, chosen by item kind.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Nothing is filled unless details were fetched and the view from onCreateDialog
			// exists.
			if (showingTrackInfo && trackInfoView != null) {

				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView infoView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoArtist);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (infoView != null) infoView.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoAlbum);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (infoView != null) infoView.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoYear);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (infoView != null) infoView.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoShoutcast);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (infoView != null) infoView.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoDescription);
						infoView.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so that it runs after the dialog has been laid out.
							sv.post(new ScrollRestoreRunnable(this, sv));
						}
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (infoView != null) infoView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					AltLiveMetadataCallback callback = new AltLiveMetadataCallback(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					TrackDetailsCallback callback = new TrackDetailsCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String mediaFile = audioItem.getUri();
							// Asset paths are relative to the playlist's folder when it has one;
							// for example, folder "f" and URI "a.mp3" open "f/a.mp3".
							String assetFolder = playlist.getFolder();
							if (assetFolder != null && !"".equals(assetFolder)) {
								mediaFile = assetFolder + "/" + mediaFile;
							}
							AssetFileDescriptor afd = getAssets().openFd(mediaFile);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else { 
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item there is nothing to fetch, so the missing-item runnable is posted
				// and an error event is logged.
				if (handler != null) {
					handler.post(new TrackInfoMissingRunnable(this));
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

	@Override
	protected void onRestart() {

		super.onRestart();

		// For expandable lists, returning to the screen repeats work according to the manager's
		// last status: EXPANDED expands again, and SAVED loads the file with a one-day maximum
		// age.
		if (playlistExpandable) {
			ActivityTracker.restart();

			LoadStatus status = Radio44757_PlaylistManager.getStatus(this);
			if (status == LoadStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == LoadStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		// GettingTrackInfo is stored only while a fetch is pending; onCreate treats its presence
		// as a fetch under way.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				// The dialog's live scroll offset is captured only while the dialog shows details.
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.onStart(this);

		// Reapplied on every start, so the action bar colour is set again each time the activity
		// returns.
		ActionBarHelper.applyThemeColor(getSupportActionBar(), themeColor);

		sourceType = PodcastPreferences.getSourceType(this);
		// Binds the playback service once; serviceBindRequested prevents a second bind while the
		// first is still connecting.
		if (!serviceBound) {
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent intent = new Intent("com.mivorio.dev304875.app305728.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev304875.app305728.extra.PLAYER_TYPE", 3);
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}

		if (!cacheBound) {
			bindService(new Intent("com.mivorio.dev304875.app305728.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created only when none is registered. onStop unregisters all three and
		// sets them to null, so every start registers new ones.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev304875.app305728.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio44757$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerAppReceiver(this, audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev304875.app305728.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio44757$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerAppReceiver(this, setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio44757$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerAppReceiver(this, playlistManagerReceiver, intentFilter);
			}
		}

		// Runs before the service connects too; updatePlaybackUi does nothing while audioService
		// is null.
		updatePlaybackUi();
		
		Analytics.trackScreen(this, "Radio");
	}

	@Override
	protected void onStop() {

		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio44757_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// Stops the background cache-state task before the services are unbound.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (cacheBound) {
			unbindService(audioCacheServiceConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The view references are dropped so that setTrackTitle and resetSeekBar look the views up
		// again after a restart.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressPending, so a pending spinner request does not outlive the stop.
		hideRefreshProgress();

		ActivityTracker.stop();

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the manager service to read the saved JSON file, passing maxAge through unchanged; the
	 * playlist manager receiver handles the result.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.LOAD", null, this, Radio44757_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44757_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into it. It then restores
	 * the scroll saved by savePlaybackState and starts a cache-state refresh. A null list view
	 * skips everything, including the refresh.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio44757));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top   = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			refreshCacheStates();
		}
	}

	/**
	 * Brings the rows' cache states in line with the cache and playback services, in the
	 * background; a run still going is cancelled first.
	 */
	final void refreshCacheStates() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new PendingTask(this);
		pendingTask.execute();
	}
		
	/**
	 * Applies the mode to this list and, separately, to the service's list, then stores it under
	 * PLAYLIST_MODE, where getPlaylistMode reads it first. Menu selections pass a null message, so
	 * they show no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		AudioService svc = audioService;
		// This local playlist is the service's list and hides the field for the rest of the
		// method.
		Playlist playlist = svc != null ? svc.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode, except that the service itself receives the
	 * mode, and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		AudioService svc = audioService;
		if (svc != null) {
			svc.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause while this list is playing and play otherwise. A true flag counts only when
	 * isPlaylistActive, so playback of another list shows the play button.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlaylistActive()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) { 
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Finds the time view on first use; a layout without it makes this a no-op.
	 */
	void setTimeText(String currentTime) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Marks the track as current, then, if the adapter has an item there and the service is
	 * present, gives the service this list and sends a play intent with the index. Without a live
	 * binding the same intent is used to bind; otherwise the controls refresh at once. Clearing
	 * trackTitleView makes updatePlaybackUi write the new now-playing text.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
	    	AudioService svc = audioService;
			if (svc != null) {
				svc.setPlaylist(playlist);
				svc.refreshPlaylist();
				svc.setAutoAdvance(false);

				Intent intent = new Intent(svc.getPlayAction(), null, this, svc.getClass());
				intent.putExtra("com.mivorio.dev304875.app305728.extra.TRACK_INDEX", position);
				
				startService(intent);

				trackTitleView = null;
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Does nothing unless the service plays this list. With a track, the time shows the service
	 * position, or 0:00 when it reports -1, and progressUpdater is posted one second later while
	 * playing. The title is set only if trackTitleView was cleared.
	 */
	void updatePlaybackUi() {
		if (audioService != null && isPlaylistActive()) {				
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");						
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}		
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved with the
	 * instance state.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE :
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, a valid item is found, the
	 * item is not a live stream, and, for ringtones only, the phone type is not NONE. The first
	 * check that fails shows a toast. On success it starts SetRingtoneService with the item,
	 * folder and type, so a device with phone type NONE can still set notification and alarm
	 * sounds.
	 */
	private void setItemAs(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean canUse = !item.getTrackType().isLiveStream();
					if (canUse) {
						boolean hasMobileNetwork = true;
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							hasMobileNetwork = false;
						}

						if (hasMobileNetwork || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();						
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the manager a playlist built without tracks, carrying the folder, modes and class
	 * name, together with the resource ids of the track arrays, and asks it to expand and then
	 * save to the JSON file. The spinner starts at once.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.EXPAND", null, this, Radio44757_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this).setFolder("Radio44757/radio_playlist_305728_304875_44757").setType(PlaylistType.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44757_track_files);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44757_track_titles);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44757_track_descriptions);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44757_track_types);
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44757_playlist.json");
			intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Uses the stored PLAYLIST_MODE first, then this list's mode, then the service's mode, and
	 * otherwise SEQUENTIAL. A stored value must be the name of a PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		String storedMode = getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else {
				AudioService svc = audioService;
				if (svc != null) {
					result = svc.getPlaylistMode();
				} else {
					result = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	/**
	 * Saves the first visible row and its pixel offset, which refreshList passes to
	 * setSelectionFromTop. For example, row 5 scrolled 20 px up is saved as listIndex 5 and
	 * listTop -20. When a playlist exists, its state name and current index are saved too.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int top = childView == null ? 0 : childView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its list isSamePlaylist as this activity's.
	 */
	final boolean isPlaylistActive() {
		boolean result = false;
		AudioService svc = audioService;
		if (svc != null && playlist != null && playlist.isSamePlaylist(svc.getPlaylist())) {			
			result = true;
		}
		return result;
	}

	/**
	 * Uses the service's now-playing text, skipped when it is the no-track string, plus the item
	 * URI when the item allows it. Without a service track it describes the list's current item,
	 * and empty text falls back to the activity title.
	 */
	private Intent createShareIntent() {
		String songTitle = "";
		if (audioService != null && audioService.hasTrack()) {				
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				songTitle = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (songTitle.length() > 0) {
					songTitle += " ";
				}
				songTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			songTitle = describeItem(playlist.getCurrentItem());
		}
		if (songTitle.length() == 0) {
			songTitle = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, songTitle);
		return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, progressPending records the request and
	 * onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
						
	/**
	 * Also drops any pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Hands the current list to the manager to write to the same JSON file that loadPlaylist
	 * reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev304875.app305728.Radio44757.PlaylistManager.action.SAVE", null, this, Radio44757_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.FILENAME", "Radio44757_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * True only for a non-empty URI whose cache path, as given by the bound cache service, exists
	 * as a file; false whenever the service is not bound.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands a freshly loaded playlist to the audio service, keeping the current track when the service plays the same list.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service's list matches the screen's previous list, no index is carried
				// over to the new list.
				if (!current.matches(playlist)) {
					// A service that is playing an unrelated list is left untouched.
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentTrackIndex();
					// The service's own index is kept when it still points at the playing item.
					// Otherwise the playing item is looked up in the new list, first by item and
					// then by URI, and the index is -1 when nothing is playing.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's current track
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				// The new list takes the service's playback state whenever the service holds a
				// list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no list, so that service receives this one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Skipped until the time view has been found, because stopping also makes that view visible
	 * again.
	 */
	void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Looks the seek bar up again when it is null, since onStop clears it.
	 */
	void resetSeekBar() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * The background cache-state task; refreshCacheStates replaces it and onStop cancels it.
	 */
	private PendingTask pendingTask;
}
