/*
 * Finishes binding to the playback service: it stores the service, refreshes the playback UI,
 * starts the blink timer when this playlist is paused, and reconciles the two playlists. If the
 * service holds a matching non-empty playlist, the activity adopts the service's instance; if it
 * holds none or an empty one, the service is given the activity's playlist.
 */
package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
    implements ServiceConnection {

    final Radio44754 activity;

    PlaybackServiceConnection(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
            activity.blinkTimer.start();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist that does not match leaves both sides unchanged.
            if(playlist != null && playlist.size() != 0)
            {
                if(activity.playlist.matches(playlist))
                {
                    // Taking the service's own object keeps the activity, the adapter and the
                    // service on the same list.
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlaybackMode(activity.getPlaybackMode());
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                     if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlaybackMode(activity.getPlaybackMode());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }
}
