/*
 * Applies playlist-manager results to the radio activity. A loaded or expanded playlist replaces
 * currentPlaylist, with repeat reset to OFF and the playback mode reapplied. It is then handed to
 * the playback service, carrying over the current track and state when the service was on the same
 * playlist, and the list is refilled. A failed load starts an expansion, and the end of an
 * expansion or an expansion error hides the refresh progress. Only the loaded branch saves the
 * playlist again and restarts the paused blink.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44756$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio44756 activity;

    public Radio44756$PlaylistManagerReceiver(Radio44756 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // updateService is computed before currentPlaylist is replaced. It is true when the
        // service has no playlist or holds the old one, and then the new playlist is sent to the
        // service again at the end. audioService was non-null whenever it is true.
        boolean updateService = false;
        String action = intent.getAction();
        if("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if(this.activity.audioService != null) {
                // isSamePlaylist compares with currentPlaylist before it is replaced below, so a
                // service holding the old copy of this list gets the new one.
                if(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.currentPlaylist)) {
                    updateService = true;
                }
            }

            // getPlaybackMode runs before currentPlaylist is replaced, so with no stored
            // preference the old playlist's mode carries over to the loaded one.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playbackMode = this.activity.getPlaybackMode();
            Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
            // A broadcast without a playlist extra changes nothing, not even the list.
            if(loadedPlaylist != null) {
                this.activity.currentPlaylist = loadedPlaylist;
                this.activity.currentPlaylist.setRepeatMode(repeatMode);
                this.activity.currentPlaylist.setPlaylistMode(playbackMode);
                Playlist newPlaylist = this.activity.currentPlaylist;
                // The labelled block lets the early break skip the service sync while the list
                // update and save after it still run.
                syncService:
                if(this.activity.audioService != null && newPlaylist != null) {
                    Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                    if(servicePlaylist != null) {
                        // matches and isSamePlaylist are separate checks: a service list that
                        // fails matches but passes isSamePlaylist has its current track rebuilt on
                        // the new list.
                        if(!servicePlaylist.matches(this.activity.currentPlaylist)) {
                            // A service playing a different playlist is left alone.
                            if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                                break syncService;
                            }

                            int playingIndex = servicePlaylist.getCurrentTrackIndex();
                            // The service's index is used as is only when it is set and still
                            // points at the item the service reports as current; otherwise the
                            // item is searched for in the new list.
                            if(playingIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(playingIndex), this.activity.audioService.getCurrentItem())) {
                                AudioItem playingItem = this.activity.audioService.getCurrentItem();
                                int newIndex = -1;
                                if(playingItem != null) {
                                    // The lookup tries item identity, then uri; newIndex stays -1
                                    // when neither finds it or the service has no current item.
                                    newIndex = newPlaylist.indexOf(playingItem);
                                    if(newIndex == -1) {
                                        newIndex = newPlaylist.indexOfUri(playingItem.getUri());
                                    }
                                }

                                playingIndex = newIndex;
                            }

                            // An index of -1 or out of range leaves the new playlist's current
                            // track as loaded.
                            if(newPlaylist.isValidIndex(playingIndex)) {
                                newPlaylist.setCurrentTrack(playingIndex);
                            }
                        }

                        // Any existing service playlist that was not left alone passes its
                        // playback state on to the new list, so the rows show playing or paused
                        // correctly.
                        newPlaylist.setPlaybackState(this.activity.audioService.getState());
                    }

                    // Also reached when the service had no playlist, so the new list becomes the
                    // service's playlist in that case too.
                    this.activity.audioService.setPlaylist(newPlaylist);
                    this.activity.audioService.refreshPlaylist();
                }

                // The list is refilled whether or not the service was synced.
                this.activity.updateListAdapter(this.activity.getListView());
                // Writes the loaded list back through the manager, now with the repeat and mode
                // values just applied.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
                    this.activity.audioService.refreshPlaylist();
                }

                this.activity.updateNowPlaying();
                // A paused service on this playlist restarts the blink timer, just as the Paused
                // state broadcast does.
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if(this.activity.blinkTimer != null) {
                        this.activity.blinkTimer.start();
                    }
                }
            }
        } else if("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist again from the track resource
            // arrays.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService != null) {
                if(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.currentPlaylist)) {
                    updateService = true;
                }
            }

            // Same steps as the loaded branch. There is no save here because expandPlaylist asks
            // the manager to save after expanding, and the blink timer is not restarted.
            RepeatMode newRepeatMode = RepeatMode.OFF;
            PlaylistMode newPlaylistMode = this.activity.getPlaybackMode();
            Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.PLAYLIST");
            if(expandedPlaylist != null) {
                this.activity.currentPlaylist = expandedPlaylist;
                this.activity.currentPlaylist.setRepeatMode(newRepeatMode);
                this.activity.currentPlaylist.setPlaylistMode(newPlaylistMode);
                Playlist newPlaylist = this.activity.currentPlaylist;
                syncService:
                if(this.activity.audioService != null && newPlaylist != null) {
                    Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                    if(servicePlaylist != null) {
                        if(!servicePlaylist.matches(this.activity.currentPlaylist)) {
                            // A service playing a different playlist is left alone.
                            if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                                break syncService;
                            }

                            int playingIndex = servicePlaylist.getCurrentTrackIndex();
                            if(playingIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(playingIndex), this.activity.audioService.getCurrentItem())) {
                                AudioItem playingItem = this.activity.audioService.getCurrentItem();
                                int newIndex = -1;
                                if(playingItem != null) {
                                    newIndex = newPlaylist.indexOf(playingItem);
                                    if(newIndex == -1) {
                                        newIndex = newPlaylist.indexOfUri(playingItem.getUri());
                                    }
                                }

                                playingIndex = newIndex;
                            }

                            if(newPlaylist.isValidIndex(playingIndex)) {
                                newPlaylist.setCurrentTrack(playingIndex);
                            }
                        }

                        newPlaylist.setPlaybackState(this.activity.audioService.getState());
                    }

                    this.activity.audioService.setPlaylist(newPlaylist);
                    this.activity.audioService.refreshPlaylist();
                }

                // The list is refilled whether or not the service was synced.
                this.activity.updateListAdapter(this.activity.getListView());

                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Progress is hidden even when the expanded playlist extra is missing, so the spinner
            // cannot stay up after a finished expansion.
            this.activity.hideProgress();
        } else if("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if("com.mivorio.dev304875.app305728.Radio44756.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev304875.app305728.PlaylistManager.extra.STATUS");
            if(statusString != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
                // progress; other statuses are ignored.
                LoadStatus status = LoadStatus.valueOf(statusString);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
