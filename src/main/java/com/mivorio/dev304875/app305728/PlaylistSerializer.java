/*
 * Writes a playlist's settings, cursor and tracks as one JSON object to a private app file,
 * stamped with the time of writing. load() parses such a file into a new Playlist that
 * readPlaylist() then returns. Playback state is not written, so a loaded playlist starts with the
 * default. running and done let other threads see progress.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Saves a playlist with its save time as JSON in the app's files, and reads it back: load() reads
 * the file, readPlaylist() then gives its playlist. A load stops when
 * cancelState is set to CANCELLED; a file that is not a saved playlist sets hasError().
 */
public class PlaylistSerializer {

	/**
	 * Polled by load() once per line read; setting it to CANCELLED from another thread stops the
	 * read.
	 */
	volatile CancelState cancelState;
	/**
	 * Set by load() from the file's stamp, in milliseconds since the epoch.
	 */
	long savedTimeMillis;

	private Playlist playlist;
	private boolean error;
	private volatile boolean running, done;

	public PlaylistSerializer() {
	}

	public PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isCancelled() {
		return cancelState == CancelState.CANCELLED;
	}

	boolean isPending() {
		return !running && !done;
	}

	boolean isRunning() {
		return running;
	}

	boolean hasError() {
		return error;
	}

	void save(Context context, String filename) throws IOException {
		running = true;
		try {
			JSONObject out = new JSONObject();
			out.put("savedTimeMillis", System.currentTimeMillis());
			out.put("id", playlist.id);
			out.put("folder", playlist.folder);
			out.put("activityClassName", playlist.activityClassName);
			// load() reads a missing type back as null.
			out.put("type", playlist.type == null ? null : playlist.type.name());
			out.put("playlistMode", playlist.playlistMode.name());
			out.put("repeatMode", playlist.repeatMode.name());
			out.put("currentTrack", playlist.currentTrack);
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				items.put(new JSONObject().put("uri", item.uri).put("title", item.title).put("description", item.description).put("type", item.type.name()));
			}
			out.put("items", items);
			OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// Written as UTF-8, the charset load() reads with.
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
		} catch (JSONException e) {
			// Wrapped so that save() reports every failure as an IOException.
			throw new IOException(e);
		} finally {
			running = false;
			done = true;
		}
	}

	/** Throws FileNotFoundException when there is no such file. */
	void load(Context context, String filename) throws IOException {
		running = true;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
			StringBuilder text = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A cancel returns before parsing, leaving the playlist and error fields as
					// they were.
					if (isCancelled()) return;
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
			JSONObject json = new JSONObject(text.toString());
			// getLong, getString and getInt throw JSONException when a required key is missing,
			// and valueOf throws IllegalArgumentException for an unknown enum name; either ends in
			// the error flag rather than an exception.
			savedTimeMillis = json.getLong("savedTimeMillis");
			Playlist result = new Playlist();
			result.id = json.optString("id", null);
			result.folder = json.optString("folder", null);
			result.activityClassName = json.optString("activityClassName", null);
			String type = json.optString("type", null);
			result.type = type == null ? null : PlaylistType.valueOf(type);
			result.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			result.currentTrack = json.getInt("currentTrack");
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				result.items.add(new AudioItem(item.optString("uri", null), item.optString("title", null), item.optString("description", null), TrackType.valueOf(item.getString("type"))));
			}
			// Assigned only after every item has parsed, so a failed load never exposes a
			// half-built playlist.
			playlist = result;
		} catch (JSONException | IllegalArgumentException e) {
			// An IOException, such as a missing file, is not caught here and reaches the caller.
			error = true;
		} finally {
			running = false;
			done = true;
		}
	}

	/** The playlist the last load read, or null when it read none. */
	Playlist readPlaylist(Context context) {
		return error ? null : playlist;
	}
}
