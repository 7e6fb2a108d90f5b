/*
 * Feeds a playlist's tracks to a list view, one row per track, reusing recycled rows where it can.
 * The row of the current track shows an icon for the playlist's playback state, and every other
 * row has its icon cleared. setPlaylist swaps the source and asks the view to redraw.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a playlist: title and description, and on the current track a mark of the
 * playlist's playback state (playing, paused, else stopped).
 */
class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    /**
     * May be null, and the adapter then reports no rows.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutRes = layoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not track identities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates a new one otherwise; passing
        // false leaves adding the row to the list view.
        View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        AudioItem item = getItem(position);
        ((TextView)row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
        ImageView state = (ImageView)row.findViewById(R.id.row_state);
        if (playlist.isCurrentTrack(position)) {
            PlaybackState playbackState = playlist.getPlaybackState();
            state.setImageResource(playbackState == PlaybackState.Playing ? R.drawable.radio_play : playbackState == PlaybackState.Paused ? R.drawable.radio_pause : R.drawable.radio_stop);
        } else {
            // Cleared explicitly because a recycled row may still carry the icon of the row it
            // showed before.
            state.setImageDrawable(null);
        }
        return row;
    }
}
