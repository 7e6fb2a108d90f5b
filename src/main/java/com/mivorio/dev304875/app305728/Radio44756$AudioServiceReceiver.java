/*
 * Turns playback-service broadcasts into updates on the radio activity: the play and pause
 * buttons, track title, seek bar, elapsed time text and the paused blink of the time view. A
 * broadcast is acted on only when the service holds the playlist the activity shows, as checked by
 * isPlayingThisPlaylist. The receiver reads and writes the activity's package-visible fields
 * directly. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio44756$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and service reference are updated; fixed at construction.
     */
    final Radio44756 activity;

    public Radio44756$AudioServiceReceiver(Radio44756 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts from a service on another playlist are dropped, so this screen's controls
        // follow only its own list.
        if(this.activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev304875.app305728.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the STATE extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch(state) {
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        // Pairs with the start on Paused: leaving the paused state stops the blink
                        // timer and forces the time view visible.
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears the seek bar reference, so it may need looking up again
                        // before it is reset.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // A title that already shows the no-track string is left alone; any other
                        // title is blanked when playback stops.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the title when needed, shows the position and
                        // schedules the progress updater while the service is playing.
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Only Paused starts the blink; the other three states stop it again.
                        if(this.activity.blinkTimer != null) {
                            this.activity.blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                // After every state change the rows are redrawn and cache states refreshed, so
                // each row's playing and cache markers follow the service.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                this.activity.refreshCacheStates();
            } else if("com.mivorio.dev304875.app305728.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The position extra defaults to 0 when absent. Both branches show the same
                    // formatted time; the seek bar is moved only when it has been found.
                    int position = intent.getIntExtra("com.mivorio.dev304875.app305728.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev304875.app305728.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if("com.mivorio.dev304875.app305728.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Non-empty text is blanked while
                // the service is stopped and the title is not the no-track string, matching the
                // Stopped case above.
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if("com.mivorio.dev304875.app305728.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if("com.mivorio.dev304875.app305728.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
