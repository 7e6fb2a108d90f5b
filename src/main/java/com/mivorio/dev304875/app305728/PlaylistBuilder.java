/*
 * Collects a playlist's settings through chained setters and its track arrays, then build() turns
 * each array entry into an AudioItem in array order. An entry whose type is expandable names a
 * playlist file on a server, and build() downloads it and inserts one STREAM item for each stream
 * it lists. The running, done and cancelled flags are volatile, so another thread can poll
 * progress and cancel while build() runs.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from settings and four parallel track arrays (files, titles, descriptions,
 * types). build() fetches every .pls entry and puts its streams in its place, so it must
 * not run on the main thread when the arrays hold one. build() returns null when cancelled or when
 * a playlist file can't be read.
 */
public class PlaylistBuilder {

	/**
	 * Matches lines such as File2=url or Title2=name, case-insensitive: group 1 is the key, group
	 * 2 the entry number, group 3 the value.
	 */
	private static final Pattern PLS_ENTRY = Pattern.compile("(?i)(File|Title)(\\d+)=(.*)");

	private final Playlist playlist = new Playlist();
	private String[] files, titles, descriptions, types;
	private volatile boolean running, done, cancelled;

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String activityClassName) {
		playlist.id = id;
		playlist.activityClassName = activityClassName;
	}

	/** The asset folder; it names the list too when no id was given. */
	PlaylistBuilder setFolder(String folder) {
		playlist.folder = folder;
		// Only when no id was set before, so an id from the constructor is kept whatever the call
		// order.
		if (playlist.id == null) playlist.id = folder;
		return this;
	}

	PlaylistBuilder setActivityClassName(String activityClassName) {
		playlist.activityClassName = activityClassName;
		return this;
	}

	PlaylistBuilder setType(PlaylistType type) {
		playlist.type = type;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		playlist.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		playlist.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return setTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	boolean isPending() {
		return !running && !done;
	}

	boolean isRunning() {
		return running;
	}

	Playlist build() {
		running = true;
		try {
			if (files != null) {
				// The four arrays are parallel: index i of each describes the same track, and
				// files sets the count.
				for (int i = 0; i < files.length && !cancelled; i++) {
					String title = titles[i];
					String description = descriptions[i];
					TrackType type = TrackType.of(types[i]);
					if (type.isExpandable()) {
						for (String[] stream : fetchStreams(files[i])) {
							// A stream without its own TitleN line takes the title of the entry it
							// came from.
							playlist.items.add(new AudioItem(stream[0], stream[1] != null ? stream[1] : title, description, TrackType.STREAM));
						}
					} else {
						playlist.items.add(new AudioItem(files[i], title, description, type));
					}
				}
			}
			// A cancel during the loop keeps the partly filled list from being returned.
			return cancelled ? null : playlist;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Set in finally, so after success, cancel or failure alike isRunning is false and
			// isPending is false.
			running = false;
			done = true;
		}
	}

	/** Reads a .pls file (FileN=/TitleN=): {url, title} pairs in entry order. */
	private ArrayList<String[]> fetchStreams(String url) throws IOException {
		ArrayList<String[]> streams = new ArrayList<String[]>();
		// Keyed by entry number, the TreeMap sorts entries numerically, so File10 follows File2,
		// and lets the File and Title lines of one number meet in one {url, title} pair in either
		// order.
		TreeMap<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
		HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, 15000, 30000);
		try {
			// Any status but 200 throws, which makes build() return null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null && !cancelled) {
				Matcher m = PLS_ENTRY.matcher(line.trim());
				if (!m.matches()) continue;
				Integer n = Integer.valueOf(m.group(2));
				if (!numbered.containsKey(n)) numbered.put(n, new String[2]);
				numbered.get(n)[m.group(1).equalsIgnoreCase("File") ? 0 : 1] = m.group(3).trim();
			}
			for (String[] stream : numbered.values()) {
				// Entries with a title but no File line are dropped.
				if (stream[0] != null) streams.add(stream);
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
		return streams;
	}
}
