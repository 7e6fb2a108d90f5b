/*
 * Commands arrive through onStartCommand by action, or from a screen bound through onBind. They
 * end in playItem, pausePlayback, stopPlayback or startPlayer. playItem resets or creates the
 * single AudioPlayer, sets its source and prepares it asynchronously; onPrepared then starts it,
 * and onCompletion either moves the Playlist on or stops. Each state change goes through
 * setPlaybackState, which mirrors it into the playlist and broadcasts it. While playing, a
 * one-second RepeatingTimer broadcasts the position and refreshes the notification.
 * AudioFocusHelper reads and writes focusState and resumeOnFocusGain to pause and resume playback.
 */
package com.mivorio.dev304875.app305728;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands it (a stream URL, an asset in the playlist's
 * folder, or a file) on commands sent as start intents, and broadcasts its state, position,
 * now-playing text, track changes and errors. While playing it shows a notification.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev304875.app305728.extra.TRACK_INDEX";
	/**
	 * One fixed id, so each update replaces the same notification and the cleanup hooks can cancel
	 * it.
	 */
	private static final int NOTIFICATION_ID = 44750;

	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	/**
	 * Written here and by AudioFocusHelper; startPlayer asks for focus again whenever this is not
	 * Focused.
	 */
	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper focusHelper;
	/**
	 * Set by pausePlayback: true only for a pause the user did not request, which AudioFocusHelper
	 * resumes when focus returns.
	 */
	boolean resumeOnFocusGain;

	private Playlist playlist;
	private AudioItem currentItem;
	private boolean autoAdvance = true;

	private final RepeatingTimer positionTimer = new RepeatingTimer(new Runnable() {
		@Override
		public void run() {
			// A tick does nothing unless there is a player in the Playing state; the notification
			// gets milliseconds, which setNotificationProgress turns into seconds.
			if (player != null && playbackState == PlaybackState.Playing) {
				broadcastPosition();
				setNotificationProgress(getNowPlayingText(), player.getCurrentPosition());
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		positionTimer.intervalMs = 1000;
		focusHelper = new AudioFocusHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// A null intent or an unknown action is ignored.
			if (getPlayAction().equals(action)) playFromIntent(intent);
			else if (getPauseAction().equals(action)) pausePlayback(true);
			else if (getStopAction().equals(action)) stopPlayback();
			else if (getSkipAction().equals(action)) skip();
			else if (getRewindAction().equals(action)) rewind();
		}
		// Not sticky: if the process is killed, the service is not recreated until a new command
		// arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		focusHelper.abandonFocus();
		super.onDestroy();
	}

	public String getPlayAction() {
		return "com.mivorio.dev304875.app305728.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev304875.app305728.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev304875.app305728.audio.action.STOP";
	}

	/** The action that skips to the next track. */
	public String getSkipAction() {
		return "com.mivorio.dev304875.app305728.audio.action.SKIP";
	}

	/** The action that goes back to the previous track. */
	public String getRewindAction() {
		return "com.mivorio.dev304875.app305728.audio.action.REWIND";
	}

	/** AudioAttributes usage of the player. */
	int getAudioUsage() {
		return AudioAttributes.USAGE_MEDIA;
	}

	/** AudioAttributes content type of the player. */
	int getAudioContentType() {
		return AudioAttributes.CONTENT_TYPE_MUSIC;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	/** Points a newly handed playlist at the track being played and gives it the player's state. */
	void refreshPlaylist() {
		if (playlist == null) return;
		// The playlist keeps its own current track when the service is stopped or the playing item
		// is not in it; either way it receives the service's state.
		if (currentItem != null && playbackState != PlaybackState.Stopped) {
			int index = playlist.indexOf(currentItem);
			if (index != -1) playlist.setCurrentTrack(index);
		}
		playlist.setPlaybackState(playbackState);
	}

	/** Whether the end of a track starts the next one; if not, playback stops there. */
	void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) playlist.setRepeatMode(repeatMode);
	}

	PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	void setPlaybackMode(PlaylistMode playlistMode) {
		if (playlist != null) playlist.setPlaylistMode(playlistMode);
	}

	PlaybackState getState() {
		return playbackState;
	}

	boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	boolean isStreaming() {
		return currentItem != null && currentItem.getTrackType().isLiveStream() && playbackState != PlaybackState.Stopped;
	}

	boolean hasTrack() {
		return currentItem != null;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The current track's title (or its file name), or "" without a track. */
	String getNowPlayingText() {
		if (currentItem == null) return "";
		if (!TextUtils.isEmpty(currentItem.getTitle())) return currentItem.getTitle();
		// Falls back to the last path segment, so a URI ending in /music/track.mp3 shows
		// "track.mp3"; a URI with no path shows in full.
		String name = Uri.parse(currentItem.getUri()).getLastPathSegment();
		return name != null ? name : currentItem.getUri();
	}

	/** Seconds played, or -1 when nothing is playing or paused. */
	int getCurrentPosition() {
		// -1 covers no player and the Stopped and Preparing states; AltPlaybackProgressUpdater
		// shows "0:00" for it.
		if (player == null || (playbackState != PlaybackState.Playing && playbackState != PlaybackState.Paused)) return -1;
		// MediaPlayer reports milliseconds; 83500 becomes 83.
		return player.getCurrentPosition() / 1000;
	}

	/** Plays TRACK_INDEX of the playlist (its current track, else the first): a paused track resumes, a playing one goes on. */
	void playFromIntent(Intent intent) {
		if (playlist == null || playlist.size() == 0) return;
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentTrackIndex());
		// An out-of-range index falls back to the first track: index 7 in a five-track list plays
		// track 0.
		if (!playlist.isValidIndex(index)) index = 0;
		playlist.setCurrentTrack(index);
		AudioItem item = playlist.getItem(index);
		// For the same item on an existing player, Paused resumes, Playing or Preparing is left
		// alone, and only Stopped starts over through playItem.
		if (player != null && AudioItem.isSameItem(item, currentItem)) {
			if (playbackState == PlaybackState.Paused) {
				startPlayer();
				return;
			}
			if (playbackState != PlaybackState.Stopped) return;
		}
		playItem(item);
	}

	/** Plays the URI in the intent's data on its own. */
	void handleUrlIntent(Intent intent) {
		String uri = intent.getDataString();
		// Wraps the URI in a one-track playlist of type "file" with no title or description; any
		// index outside it falls back to 0, so track 0 always plays.
		setPlaylist(new PlaylistBuilder(uri, null).setTracks(new String[]{uri}, new String[]{null}, new String[]{null}, new String[]{"file"}).build());
		playFromIntent(intent);
	}

	void skip() {
		if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) playItem(playlist.getCurrentItem());
	}

	void rewind() {
		if (playlist != null && playlist.moveToPrevious()) playItem(playlist.getCurrentItem());
	}

	/** Pauses; playback paused by the user is not resumed when audio focus comes back. */
	void pausePlayback(boolean byUser) {
		// Pausing while Preparing, Paused or Stopped does nothing.
		if (player == null || playbackState != PlaybackState.Playing) return;
		player.pause();
		resumeOnFocusGain = !byUser;
		positionTimer.stop();
		setPlaybackState(PlaybackState.Paused);
		// Sends one last position, so listeners show where playback paused after the timer has
		// stopped.
		broadcastPosition();
	}

	void stopPlayback() {
		positionTimer.stop();
		if (player != null) {
			onPlayerCleanup();
			// reset keeps the player object for the next playItem, unlike releasePlayer.
			player.reset();
		}
		focusHelper.abandonFocus();
		setPlaybackState(PlaybackState.Stopped);
	}

	/** Drops the player, so the file it had open can be removed. */
	void releasePlayer() {
		positionTimer.stop();
		if (player != null) {
			onPlayerRelease();
			player.release();
			// Cleared so the next playItem builds and configures a new player.
			player = null;
		}
		setPlaybackState(PlaybackState.Stopped);
	}

	void requestAudioFocus() {
		if (focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) focusState = FocusState.Focused;
	}

	void startPlayer() {
		// Playback starts even if the focus request is refused.
		if (focusState != FocusState.Focused) requestAudioFocus();
		player.start();
		setPlaybackState(PlaybackState.Playing);
		positionTimer.start();
	}

	private void playItem(AudioItem item) {
		positionTimer.stop();
		currentItem = item;
		// TRACK_CHANGED and the Preparing state go out before the source is set, so listeners hear
		// of the track even if setup then fails.
		sendBroadcast(new Intent("com.mivorio.dev304875.app305728.broadcast.TRACK_CHANGED"));
		setPlaybackState(PlaybackState.Preparing);
		sendBroadcast(new Intent("com.mivorio.dev304875.app305728.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.mivorio.dev304875.app305728.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		requestAudioFocus();
		try {
			if (player == null) {
				player = new AudioPlayer();
				// Attributes and listeners are set only when the player is first built.
				player.setAudioAttributes(new AudioAttributes.Builder().setUsage(getAudioUsage()).setContentType(getAudioContentType()).build());
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
			} else {
				onPlayerReset();
				player.reset();
			}
			// Set for each item, so AudioPlayer.supports allows seeking only on tracks that are
			// not live streams.
			player.live = item.getTrackType().isLiveStream();
			if (item.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : null;
				// With folder "tracks" and uri "a.mp3" this opens tracks/a.mp3; an empty or
				// missing folder opens the uri as it is.
				AssetFileDescriptor afd = getAssets().openFd(TextUtils.isEmpty(folder) ? item.getUri() : folder + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// Tags are read from the same descriptor before it is closed; the player has
				// already taken its source from it.
				readTags(item, afd);
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			onPlayerPrepare();
			// Returns at once; onPrepared or onError continues the flow.
			player.prepareAsync();
		} catch (IOException e) {
			// An unopenable source broadcasts ERROR and stops playback.
			fail();
		}
	}

	/** Fills in a bundled track's artist, album and year from its tags. */
	private void readTags(AudioItem item, AssetFileDescriptor afd) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			TrackMetadata tags = new TrackMetadata(retriever);
			item.artist = tags.getArtist();
			item.album = tags.getAlbum();
			item.year = tags.getYear();
		} catch (RuntimeException e) {
			// no readable tags
		} finally {
			retriever.release();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// State becomes Playing before the notification is built, so the notification is ongoing.
		// startPlayer then finds Playing already set, and setPlaybackState's equality check keeps
		// a second broadcast from going out.
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getNowPlayingText());
		startPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// AUTOMATIC tells the playlist the track ended on its own; with auto-advance off, no
		// playlist, or no move possible, playback stops.
		if (autoAdvance && playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) playItem(playlist.getCurrentItem());
		else stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		fail();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	private void fail() {
		sendBroadcast(new Intent("com.mivorio.dev304875.app305728.broadcast.ERROR")
				.putExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE", getString(R.string.audio_error_playing, getNowPlayingText())));
		stopPlayback();
	}

	void setPlaybackState(PlaybackState state) {
		// Repeated states are dropped, so each STATE_CHANGED reflects a real change.
		if (state == playbackState) return;
		playbackState = state;
		if (playlist != null) playlist.setPlaybackState(state);
		sendBroadcast(new Intent("com.mivorio.dev304875.app305728.broadcast.STATE_CHANGED")
				.putExtra("com.mivorio.dev304875.app305728.extra.STATE", state.name()));
	}

	private void broadcastPosition() {
		sendBroadcast(new Intent("com.mivorio.dev304875.app305728.broadcast.POSITION_CHANGED")
				.putExtra("com.mivorio.dev304875.app305728.extra.SEEK_POSITION", getCurrentPosition()));
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// Every broadcast from this service gets the default category and is limited to this app's
		// package.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		super.sendBroadcast(intent);
	}

	void updateNotification(String message) {
		setNotificationText(message);
	}

	protected void setNotificationText(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels are needed from Android O on, so the channel is created before
			// each build there.
			manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "playback");
		} else {
			builder = new Notification.Builder(this);
		}
		// The notification is ongoing only while playing, so it can be dismissed once playback
		// pauses.
		builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(isPlaying());
		if (playlist != null && playlist.getActivityClassName() != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent().setClassName(this, playlist.getActivityClassName()),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	protected void setNotificationProgress(String message, long position) {
		// Milliseconds are cut to whole seconds: 125900 becomes 125 before formatting.
		setNotificationText(message + "  " + TimeFormatter.format((int) (position / 1000)));
	}

	protected void onPlayerPrepare() {
		setNotificationText(getNowPlayingText());
	}

	/** Called before the player is reset for another track. */
	protected void onPlayerReset() {
	}

	protected void onPlayerCleanup() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	protected void onPlayerRelease() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
