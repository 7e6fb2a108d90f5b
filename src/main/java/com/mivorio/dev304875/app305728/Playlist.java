package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * A screen's list of tracks with its settings (id, asset folder, owning activity, type, modes)
 * and a cursor on the current track. Built by PlaylistBuilder, saved by PlaylistSerializer.
 */
public class Playlist implements Parcelable {

	private static final Random random = new Random();

	String id;
	String folder;
	String activityClassName;
	PlaylistType type;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playbackState = PlaybackState.Stopped;
	final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	int currentTrack = -1;

	Playlist() {
	}

	/**
	 * Whether a screen's arrays hold an entry that names a playlist file on a server, which only a
	 * playlist manager can expand.
	 */
	static boolean hasExpandableTracks(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.of(types[i]).isExpandable() && !TextUtils.isEmpty(files[i])) return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getFolder() {
		return folder;
	}

	public String getActivityClassName() {
		return activityClassName;
	}

	PlaylistType getType() {
		return type;
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	public int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUriAt(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameItem(items.get(i), item)) return i;
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri)) return i;
		}
		return -1;
	}

	int getCurrentTrackIndex() {
		return currentTrack;
	}

	void setCurrentTrack(int index) {
		currentTrack = index;
	}

	boolean isCurrentTrack(int index) {
		return index != -1 && index == currentTrack;
	}

	AudioItem getCurrentItem() {
		return getItem(currentTrack);
	}

	/**
	 * Moves the cursor on: at random in SHUFFLE mode, else to the next track. The end of the
	 * track repeats it under ONE_TRACK; past the last track the cursor wraps when asked by hand or
	 * under ALL_TRACKS, and otherwise stays and false is returned.
	 */
	boolean moveToNext(AdvanceMode mode) {
		int size = items.size();
		if (size == 0) return false;
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentTrack)) return true;
		int next;
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			next = random.nextInt(currentTrack < 0 ? size : size - 1);
			if (currentTrack >= 0 && next >= currentTrack) next++;
		} else {
			next = currentTrack + 1;
			if (next >= size) {
				if (mode != AdvanceMode.MANUAL && repeatMode != RepeatMode.ALL_TRACKS) return false;
				next = 0;
			}
		}
		currentTrack = next;
		return true;
	}

	/** Moves the cursor back one track, from the first to the last. */
	boolean moveToPrevious() {
		int size = items.size();
		if (size == 0) return false;
		currentTrack = currentTrack > 0 ? currentTrack - 1 : size - 1;
		return true;
	}

	/** Whether the other is the same list: the same id for the same activity. */
	boolean isSamePlaylist(Playlist other) {
		return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(activityClassName, other.activityClassName);
	}

	/** Whether the other is the same list holding the same tracks in the same order. */
	boolean matches(Playlist other) {
		if (!isSamePlaylist(other) || other.items.size() != items.size()) return false;
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), other.items.get(i))) return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(folder);
		out.writeString(activityClassName);
		out.writeString(type == null ? null : type.name());
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playbackState.name());
		out.writeInt(currentTrack);
		out.writeTypedList(items);
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			Playlist playlist = new Playlist();
			playlist.id = in.readString();
			playlist.folder = in.readString();
			playlist.activityClassName = in.readString();
			String type = in.readString();
			playlist.type = type == null ? null : PlaylistType.valueOf(type);
			playlist.playlistMode = PlaylistMode.valueOf(in.readString());
			playlist.repeatMode = RepeatMode.valueOf(in.readString());
			playlist.playbackState = PlaybackState.valueOf(in.readString());
			playlist.currentTrack = in.readInt();
			in.readTypedList(playlist.items, AudioItem.CREATOR);
			return playlist;
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
