package com.mivorio.dev304875.app305728;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One entry of a playlist: its URI (a stream or file URL, a path, or an asset name in the
 * playlist's folder), title, description and track type, and the tags read from the file.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

	final String uri;
	final String title;
	final String description;
	final TrackType type;
	String artist;
	String album;
	String year;

	AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	static boolean isSameItem(AudioItem a, AudioItem b) {
		if (a == null || b == null) return a == b;
		return TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title) && a.type == b.type;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	TrackType getTrackType() {
		return type;
	}

	boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** A file on a server, which the audio cache can download. */
	boolean isCacheable() {
		return type == TrackType.FILE && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/** Whether shared text should carry the URI: it is worth sharing unless the item is bundled. */
	boolean shouldShareUri() {
		return !type.isLocal();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
